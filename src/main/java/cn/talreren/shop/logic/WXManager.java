// Stand-in for WeChat sharing: WeChat is another app and an outside service that isn't here, so
// this hands the text or picture to the system share sheet (ACTION_SEND) instead.
package cn.talreren.shop.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;

/**
 * 分享（微信分享的替身：交给系统分享面板）
 */
public class WXManager {
    private static final String TAG = WXManager.class.getSimpleName();
    private static final WXManager INSTANCE = new WXManager();

    private WXManager() {
    }

    public static WXManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shares the app's download link; the invite code is already in the link when there is one.
     */
    public void shareApp(String inviteCode, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, MyUtils.isEmpty(inviteCode) ? url : "邀请码 " + inviteCode + "：" + url);
        share(intent);
    }

    /**
     * Shares the picture stored at path (a local file).
     */
    public void sharePicture(String path) {
        Context context = TalkApplication.getApplication();
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, null, null);
        } catch (Exception e) {
            MLog.e(TAG, "insert " + path + " failed: " + e);
        }
        if (uri == null) {
            ToastUtils.showToast("分享失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        share(intent);
    }

    private void share(Intent intent) {
        Intent chooser = Intent.createChooser(intent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TalkApplication.getApplication().startActivity(chooser);
    }
}
