/*
 * Serves the group QR-code screen. requestGroupInfo loads the group and also remembers its id for
 * naming saved files. requestGroupQRCode loads the code image. The two save methods hand a bitmap
 * and a target file to save(). save() reports LOADING at once, writes a PNG on a worker thread,
 * and posts the file path or an error to the matching result stream. The public-pictures save
 * keeps every copy, while the cache save overwrites one file per group.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.logic.QrCodeManager;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.util.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 群二维码：群信息、二维码图片，以及把二维码卡片存到相册或缓存（供分享）。
 */
public class MyGroupQrCodeViewModel extends AndroidViewModel {
    private final GroupLogic groupLogic;
    private final QrCodeManager qrCodeManager;
    private final OnlyOneSourceLiveData<DataLoadResult<GroupEntity>> groupInfo = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<Bitmap>> qrCode = new OnlyOneSourceLiveData<>();
    private final MutableLiveData<DataLoadResult<String>> saveLocalResult = new MutableLiveData<>();
    private final MutableLiveData<DataLoadResult<String>> saveCacheBitmapResult = new MutableLiveData<>();
    /**
     * Set by requestGroupInfo and used only in file names; before that call, the names hold the
     * text null.
     */
    private String groupId;

    public MyGroupQrCodeViewModel(@NonNull Application application) {
        super(application);
        groupLogic = new GroupLogic(application);
        qrCodeManager = new QrCodeManager(application);
    }

    public void requestGroupInfo(String groupId) {
        this.groupId = groupId;
        groupInfo.setSource(groupLogic.getGroupInfo(groupId));
    }

    public void requestGroupQRCode(String groupId, String fromId, int width, int height) {
        qrCode.setSource(qrCodeManager.getGroupQRCode(groupId, fromId, width, height));
    }

    public LiveData<DataLoadResult<GroupEntity>> getGroupInfo() {
        return groupInfo;
    }

    public LiveData<DataLoadResult<Bitmap>> getQRCode() {
        return qrCode;
    }

    /**
     * Into the public pictures folder, where the album finds it. The result's data is the path.
     */
    public void saveQrCodeToLocal(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "talreren");
        // The timestamp makes every save a new picture rather than replacing an earlier one.
        save(bitmap, new File(dir, "group_qr_code_" + groupId + "_" + System.currentTimeMillis() + ".png"), saveLocalResult);
    }

    /**
     * Into the app's cache, for sharing. The result's data is the path.
     */
    public void saveQRCodeToCache(Bitmap bitmap) {
        // getExternalCacheDir() returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        File dir = getApplication().getExternalCacheDir() != null ? getApplication().getExternalCacheDir() : getApplication().getCacheDir();
        // A fixed name per group, so each share overwrites the last file for that group.
        save(bitmap, new File(dir, "group_qr_code_" + groupId + ".png"), saveCacheBitmapResult);
    }

    public LiveData<DataLoadResult<String>> getSaveLocalResult() {
        return saveLocalResult;
    }

    public LiveData<DataLoadResult<String>> getSaveCacheBitmapResult() {
        return saveCacheBitmapResult;
    }

    private void save(Bitmap bitmap, File file, MutableLiveData<DataLoadResult<String>> result) {
        // Set at once on the calling thread (setValue, so the main thread); the outcome arrives
        // later from the worker by postValue.
        result.setValue(DataLoadResult.loading(null));
        ThreadManager.getInstance().runOnWorkThread(() -> {
            // Creates the folder first, since FileOutputStream cannot open a file in a folder that
            // does not exist.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                result.postValue(DataLoadResult.success(file.getAbsolutePath()));
            } catch (IOException e) {
                // Any write failure becomes COMMON_ERROR with no path as data.
                result.postValue(DataLoadResult.error(RongErrorCode.COMMON_ERROR.getCode(), null, RongErrorCode.COMMON_ERROR.getMsg()));
            }
        });
    }
}
