package cn.talreren.shop.push;

import android.content.Context;
import android.content.Intent;

import cn.talreren.shop.window.activity.MainActivity;
import cn.talreren.shop.window.activity.NewFriendActivity;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class TalkNotificationReceiver extends PushMessageReceiver {
    /**
     * 如果返回值为 false，当用户点击通知栏的消息通知时，融云 SDK 会默认进入会话界面。
     * 如果返回值为 true，将不进入会话界面，用户可在此处自己增加业务逻辑，自定义跳转到某个页面上。
     * 注意：返回值默认为 false。
     *
     * @param context                  应用上下文
     * @param pushType                 推送平台类型
     * @param pushNotificationMessage 推送的内容
     * @return 如果返回值为 false，当用户点击通知栏的消息通知时，融云 SDK 会默认进入会话界面。
     * 如果返回值为 true，将不进入会话界面，用户可在此处自己增加业务逻辑，自定义跳转到某个页面上。
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Admin pushes skip this block and return false, which leaves the click to the SDK
        // default.
        if (!pushNotificationMessage.getSourceType().equals(PushNotificationMessage.PushSourceType.FROM_ADMIN)) {
            String targetId = pushNotificationMessage.getTargetId();
            // For target id "10000", MainActivity opens on top of NewFriendActivity. Returning
            // true stops the SDK from opening the conversation.
            if (targetId != null && targetId.equals("10000")) {
                // NEW_TASK is needed because the receiver's context is not an Activity.
                Intent singleBackIntent = new Intent(context, NewFriendActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent mainIntent = new Intent(context, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // startActivities puts the last intent on top, so pressing back from MainActivity
                // lands on NewFriendActivity.
                Intent[] intents = new Intent[]{ singleBackIntent, mainIntent};

                context.startActivities(intents);
                return true;
            }
            // Other non-admin pushes open MainActivity but still return false, so the SDK opens
            // the conversation as well.
            Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * 第三方渠道消息推送状态。接收的是融云sdk提供的状态，不是三方的状态值。
     *
     * @param pushType      第三方推送平台
     */
    @Override
    public void onThirdPartyPushState(PushType pushType, String resultCode, long timeStamp) {
        super.onThirdPartyPushState(pushType, resultCode, timeStamp);
    }

    /**
     * 如果返回值为 false，当 APP 处于前台时，收到通知消息，默认会显示到通知栏上。
     * 如果返回值为 true，则不显示通知栏上通知，开发者需要在此回调中编写自定义 UI 来处理消息通知。
     *
     * @param context                  应用上下文
     * @param pushType                 第三方推送平台类型
     * @param pushNotificationMessage 推送的通知内容
     * @return 如果返回值为 false，当 APP 处于前台时，收到通知消息，默认会显示到通知栏上。
     * 如果返回值为 true，则不显示通知栏上通知，开发者需要在此回调中编写自定义 UI 来处理消息通知。
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }
}
