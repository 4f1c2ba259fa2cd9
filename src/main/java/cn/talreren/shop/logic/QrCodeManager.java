/*
 * Builds QR code images for a user or a group off the main thread and reports them through
 * LiveData. Each getter makes a new MutableLiveData, posts a loading state, then on a worker
 * thread builds the content string and renders it, posting success with the bitmap. The content
 * string nests a custom-scheme deep link as the "key" query parameter of a download URL, then
 * URL-decodes the whole string.
 */
package cn.talreren.shop.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.util.ThreadManager;
import cn.talreren.shop.util.qrcode.QRCodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QrCodeManager {

    private Context context;

    public QrCodeManager(Context context) {
        // Holding the application context means a manager that outlives a screen does not keep
        // that screen's context alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取用户二维码
     */
    public LiveData<DataLoadResult<Bitmap>> getUserQRCode(final String userId, final int maxWidth, final int maxHeight) {

        final MutableLiveData<DataLoadResult<Bitmap>> result = new MutableLiveData<>();
        // The loading state is posted before the work is queued, and each call returns its own
        // LiveData, so separate requests never share results.
        result.postValue(DataLoadResult.loading(null));
        ThreadManager.getInstance().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Content generation and rendering both run on the worker thread.
                Bitmap bitmap = QRCodeUtils.generateImage(generateUserQRCodeContent(userId), maxWidth, maxHeight, null);
                result.postValue(DataLoadResult.success(bitmap));
            }
        });

        return result;
    }

    /**
     * 生成用户二维码内容
     */
    public String generateUserQRCodeContent(String userId) {

        String content;
        Uri downloadUri = Uri.parse("https://www.shop-app.example/download");
        Uri deepLinkUri =
                new Uri.Builder().scheme("talreren").authority("user").appendPath("info")
                        .appendQueryParameter("u", userId).build();

        // appendQueryParameter percent-encodes the deep link, so ':', '/', '?' and '=' inside it
        // do not break the outer URL.
        content = downloadUri.buildUpon().appendQueryParameter("key", deepLinkUri.toString()).build().toString();
        try {
            content = URLDecoder.decode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        return content;
    }

    /**
     * 获取群二维码
     */
    public LiveData<DataLoadResult<Bitmap>> getGroupQRCode(final String groupId, final String sharedUserId,
            final int maxWidth, final int maxHeight) {

        final MutableLiveData<DataLoadResult<Bitmap>> result = new MutableLiveData<>();
        result.postValue(DataLoadResult.loading(null));
        ThreadManager.getInstance().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap =
                        QRCodeUtils.generateImage(generateGroupQRCodeContent(groupId, sharedUserId), maxWidth, maxHeight, null);
                result.postValue(DataLoadResult.success(bitmap));
            }
        });
        return result;
    }

    /**
     * 生成群二维码内容
     */
    public String generateGroupQRCodeContent(String groupId, String sharedUserId) {

        String content;
        Uri downloadUri = Uri.parse("https://www.shop-app.example/download");
        // Unlike the user link, this one carries both the group id "g" and the sharing user's id
        // "u".
        Uri deepLinkUri =
                new Uri.Builder().scheme("talreren").authority("group").appendPath("join")
                        .appendQueryParameter("g", groupId).appendQueryParameter("u", sharedUserId).build();

        content = downloadUri.buildUpon().appendQueryParameter("key", deepLinkUri.toString()).build().toString();
        try {
            content = URLDecoder.decode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        return content;
    }


}
