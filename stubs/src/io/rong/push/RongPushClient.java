// Stand-in for the RongCloud IM SDK (not served by any registry): push setup; the settings are kept, no push channel exists here.
// A tapped notification of the kit is handed to the app's live PushEventListener; when that
// leaves the click unhandled, the notification's conversation opens, as the SDK does.
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.push.notification.PushNotificationMessage;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;
    private static PushEventListener pushEventListener;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }

    public static void setPushEventListener(PushEventListener listener) {
        pushEventListener = listener;
    }

    public static PushEventListener getPushEventListener() {
        return pushEventListener;
    }

    /** Kit-internal: a notification was tapped; conversation opens its chat when unhandled. */
    public static void notificationClicked(Context context, PushNotificationMessage message, Intent conversation) {
        if ((pushEventListener == null || !pushEventListener.onNotificationMessageClicked(context, PushType.RONG, message))
                && conversation != null) {
            context.startActivity(conversation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
