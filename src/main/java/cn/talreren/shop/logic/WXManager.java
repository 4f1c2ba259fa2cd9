/*
 * Shares content with one WeChat friend through the WeChat open SDK. shareApp wraps a page address
 * with a title and, when an invite code is given, a description; sharePicture wraps a local image
 * path. Both hand the message to send. send creates the SDK handle on first use, stops with a
 * toast when WeChat is not installed, registers the app id, and sends the request to the
 * friend-chat scene.
 */
package cn.talreren.shop.logic;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;

/**
 * 微信分享（微信开放 SDK）
 */
public class WXManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final WXManager INSTANCE = new WXManager();

    private IWXAPI api;

    private WXManager() {
    }

    public static WXManager getInstance() {
        return INSTANCE;
    }

    /**
     * 分享 app 下载地址给微信好友（地址中已带邀请码）
     */
    public void shareApp(String inviteCode, String url) {
        // A null or empty inviteCode leaves description unset, and only the title goes with the
        // link.
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = TalkApplication.getApplication().getString(R.string.wx_share_app_title);
        if (MyUtils.isNotEmpty(inviteCode)) {
            message.description = TalkApplication.getApplication().getString(R.string.wx_share_invite_code, inviteCode);
        }
        send(message, "webpage");
    }

    /**
     * 分享本地图片给微信好友
     */
    public void sharePicture(String path) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        send(new WXMediaMessage(image), "img");
    }

    private void send(WXMediaMessage message, String type) {
        // The handle is built once and reused by every later share.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(TalkApplication.getApplication(), TalkApplication.getApplication().getString(R.string.wx_app_id), true);
        }
        // 未安装微信时无法分享
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.wx_not_installed);
            return;
        }
        api.registerApp(TalkApplication.getApplication().getString(R.string.wx_app_id));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is the type followed by the current millisecond count, so two shares made in
        // different milliseconds get different tags.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // When sendReq returns false the request was not passed on, and the user sees the failure
        // toast.
        if (!api.sendReq(req)) {
            ToastUtils.showToast(R.string.wx_share_failed);
        }
    }
}
