// Stand-in for the RongCloud IM SDK (not served by any registry): opens the app's activities registered for the kit's screens.
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * The conversation screen gets CONVERSATION_TYPE (the ConversationType, Serializable) and TARGET_ID,
 * plus every extra of the bundle given (e.g. "title", "indexTime"). A screen with no registered
 * activity is not opened.
 */
public class RouteUtils {
    private static final String TAG = "RouteUtils";
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String TARGET_ID = "target_id";
    public static final String TITLE = "title";
    /** ForwardSelectConversationActivity: the messages to forward (ArrayList of Message). */
    public static final String FORWARD_MESSAGE_LIST = "forward_message_list";

    public enum RongActivityType {
        ConversationActivity, ForwardSelectConversationActivity, SubConversationListActivity
    }

    private static final Map<RongActivityType, Class<? extends Activity>> ACTIVITIES = new EnumMap<>(RongActivityType.class);

    public static void registerActivity(RongActivityType type, Class<? extends Activity> activity) {
        ACTIVITIES.put(type, activity);
    }

    /** Kit-internal (IMCenter.init). */
    public static void reset() {
        ACTIVITIES.clear();
    }

    public static boolean isRegistered(RongActivityType type) {
        return ACTIVITIES.containsKey(type);
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId) {
        routeToConversationActivity(context, type, targetId, null);
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId, Bundle bundle) {
        Intent intent = getConversationIntent(context, type, targetId, bundle);
        if (intent != null) {
            start(context, intent);
        }
    }

    /** The intent that opens the conversation, or null when no conversation activity is registered. */
    public static Intent getConversationIntent(Context context, Conversation.ConversationType type, String targetId, Bundle bundle) {
        Intent intent = intent(context, RongActivityType.ConversationActivity);
        if (intent != null) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra(CONVERSATION_TYPE, type);
            intent.putExtra(TARGET_ID, targetId);
        }
        return intent;
    }

    /** The list of the conversations of a gathered type. */
    public static void routeToSubConversationListActivity(Context context, Conversation.ConversationType type, String title) {
        Intent intent = intent(context, RongActivityType.SubConversationListActivity);
        if (intent != null) {
            intent.putExtra(CONVERSATION_TYPE, type);
            intent.putExtra(TITLE, title);
            start(context, intent);
        }
    }

    public static void routeToForwardSelectConversationActivity(Context context, ArrayList<Message> messages) {
        Intent intent = intent(context, RongActivityType.ForwardSelectConversationActivity);
        if (intent != null) {
            intent.putParcelableArrayListExtra(FORWARD_MESSAGE_LIST, messages);
            start(context, intent);
        }
    }

    private static Intent intent(Context context, RongActivityType type) {
        Class<? extends Activity> activity = ACTIVITIES.get(type);
        if (activity == null) {
            Log.w(TAG, "no activity registered for " + type);
            return null;
        }
        return new Intent(context, activity);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
