// Stand-in for the RongCloud IM SDK (not served by any registry): @-mentions in group chats.
package io.rong.imkit.feature.mention;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Typing "@" in a group chat asks the listener; the app then names the member with mentionMember
 * (user id "-1" for everyone). The text sent from that input carries the mentioned ids.
 */
public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    /** The user id that stands for all members. */
    public static final String MENTION_ALL = "-1";

    private IMentionedInputListener listener;
    private RongExtension asking;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /** Kit-internal (IMCenter.init). */
    public void reset() {
        listener = null;
        asking = null;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    /** Kit-internal: "@" was typed in the extension's input. */
    public void onMentionedInput(RongExtension extension) {
        asking = extension;
        if (listener != null) {
            listener.onMentionedInput(extension.getConversationType(), extension.getTargetId());
        }
    }

    /** Completes the "@" typed last in that conversation with the member's name and records the mention. */
    public void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        RongExtension extension = asking;
        if (extension == null || extension.getConversationType() != type || !extension.getTargetId().equals(targetId)) {
            return;
        }
        String name;
        if (MENTION_ALL.equals(userId)) {
            name = "所有人";
        } else {
            GroupUserInfo member = RongUserInfoManager.getInstance().getGroupUserInfo(targetId, userId);
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
            name = member != null && member.getNickname() != null ? member.getNickname() : user != null ? user.getName() : userId;
        }
        extension.insertMention(userId, name);
    }
}
