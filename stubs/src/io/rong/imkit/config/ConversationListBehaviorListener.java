// Stand-in for the RongCloud IM SDK (not served by any registry): clicks in the conversation list; true means the app handled it.
package io.rong.imkit.config;

import android.content.Context;
import android.view.View;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imlib.model.Conversation;

public interface ConversationListBehaviorListener {
    boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

    boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

    /** False opens the conversation. */
    boolean onConversationClick(Context context, View view, BaseUiConversation conversation);

    /** False shows the kit's menu. */
    boolean onConversationLongClick(Context context, View view, BaseUiConversation conversation);
}
