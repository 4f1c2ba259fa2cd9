// Stand-in for the RongCloud IM SDK (not served by any registry): "@" was typed in a group chat.
package io.rong.imkit.feature.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** True when the app picks the member (and then calls RongMentionManager.mentionMember). */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
