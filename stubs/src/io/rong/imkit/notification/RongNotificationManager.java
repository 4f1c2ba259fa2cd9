// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's local notifications for received messages, and quiet hours.
package io.rong.imkit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.rong.imkit.IMCenter;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.im.ImServer;

/**
 * A message that arrives while connected, is counted as unread, is not the user's own, is not in the
 * conversation on screen, in a conversation not set to do-not-disturb and outside the user's quiet
 * hours, posts a notification; tapping it goes through the push client to the app's push listener,
 * and opens its conversation when the listener leaves it. Quiet hours are kept on the IM server.
 */
public class RongNotificationManager {
    private static final RongNotificationManager INSTANCE = new RongNotificationManager();
    private static final String CHANNEL = "im_message";
    private static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    private final Map<String, Integer> notificationIds = new ConcurrentHashMap<>();
    private volatile Conversation.ConversationType shownType;
    private volatile String shownTargetId;
    private Context clickContext;

    public static RongNotificationManager getInstance() {
        return INSTANCE;
    }

    /** No notification from startTime ("HH:mm:ss") for spanMinutes minutes, every day. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes, callback);
    }

    public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeNotificationQuietHours(callback);
    }

    /** Kit-internal: the conversation on screen (null when none). */
    public void setShownConversation(Conversation.ConversationType type, String targetId) {
        shownType = type;
        shownTargetId = targetId;
    }

    /** Kit-internal: called for every received message, on the main looper. */
    public void onReceived(Message message, boolean offline) {
        Context context = IMCenter.getInstance().getContext();
        MessageContent content = message.getContent();
        String me = RongIMClient.getInstance().getCurrentUserId();
        if (offline || context == null || content == null || me == null
                || message.getMessageDirection() == Message.MessageDirection.SEND
                || (MessageTag.ISCOUNTED & content.getClass().getAnnotation(MessageTag.class).flag()) == 0
                || (message.getConversationType() == shownType && message.getTargetId().equals(shownTargetId))) {
            return;
        }
        ImServer server = ImServer.getInstance();
        if (server.getNotificationStatus(me, message.getConversationType(), message.getTargetId())
                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                || inQuietHours(server.getQuietHoursStart(me), server.getQuietHoursSpan(me))) {
            return;
        }
        notify(context, message);
    }

    static boolean inQuietHours(String start, int spanMinutes) {
        if (start == null || spanMinutes <= 0) {
            return false;
        }
        String[] parts = start.split(":");
        int startMinute = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        Calendar now = Calendar.getInstance();
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return (nowMinute - startMinute + 24 * 60) % (24 * 60) < spanMinutes;
    }

    /** A tap on a notification goes to the push client, which asks the app's push listener. */
    private synchronized void registerClickReceiver(Context context) {
        Context app = context.getApplicationContext();
        if (clickContext == app) {
            return;
        }
        clickContext = app;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent click) {
                RongPushClient.notificationClicked(context, new PushNotificationMessage(click.getStringExtra("target_id"),
                        PushNotificationMessage.PushSourceType.FROM_MESSAGE), click.getParcelableExtra("conversation"));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICKED);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    private void notify(Context context, Message message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title;
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
            title = group != null ? group.getName() : message.getTargetId();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            title = user != null ? user.getName() : message.getSenderUserId();
        }
        CharSequence text = RongConfigCenter.conversationConfig().getMessageProvider(message.getContent())
                .getSummary(context, message.getContent());
        Intent intent = RouteUtils.getConversationIntent(context, message.getConversationType(), message.getTargetId(), null);
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        String key = message.getConversationType().name() + '\n' + message.getTargetId();
        Integer id = notificationIds.get(key);
        if (id == null) {
            id = notificationIds.size() + 1;
            notificationIds.put(key, id);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setWhen(message.getSentTime());
        registerClickReceiver(context);
        Intent click = new Intent(ACTION_CLICKED).setPackage(context.getPackageName())
                .putExtra("target_id", message.getTargetId())
                .putExtra("conversation", intent);
        builder.setContentIntent(PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
