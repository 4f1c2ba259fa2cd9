/*
 * Confirmation shown before forwarding messages. getMessage turns the groups, friends and messages
 * in expandParams into one text. The Builder writes the base class's protected fields directly,
 * and the base class's default hooks then pass the same bundle to the button listener.
 */
package cn.talreren.shop.window.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * 转发确认：列出接收的群组和好友，以及要转发的内容，“确定”后由监听器发送。
 * The expand params carry "group_list", "friend_list" and "forward_message_list".
 */
public class ForwardDialog extends CommonDialog {

    @Override
    protected CharSequence getMessage() {
        // Without params getMessage returns null, so CommonDialog hides the message line.
        if (expandParams == null) {
            return null;
        }
        // Group names come first, then friend names; for example, group A and friend B give
        // "发送给：A、B".
        List<String> names = new ArrayList<>();
        ArrayList<GroupEntity> groups = expandParams.getParcelableArrayList("group_list");
        if (groups != null) {
            for (GroupEntity group : groups) {
                names.add(group.getName());
            }
        }
        ArrayList<FriendShipInfo> friends = expandParams.getParcelableArrayList("friend_list");
        if (friends != null) {
            for (FriendShipInfo friend : friends) {
                // A friend with no display name falls back to the user's nickname.
                names.add(TextUtils.isEmpty(friend.getDisplayName()) ? friend.getUser().getNickname() : friend.getDisplayName());
            }
        }
        // With no recipients, the text is just the "发送给：" prefix.
        StringBuilder text = new StringBuilder("发送给：").append(TextUtils.join("、", names));
        ArrayList<Message> messages = expandParams.getParcelableArrayList("forward_message_list");
        if (messages != null) {
            // Each text message adds its content after a blank line, and each image adds "[图片]".
            // Other content types add nothing.
            for (Message message : messages) {
                if (message.getContent() instanceof TextMessage) {
                    text.append("\n\n").append(((TextMessage) message.getContent()).getContent());
                } else if (message.getContent() instanceof ImageMessage) {
                    text.append("\n\n[图片]");
                }
            }
        }
        // Returns the builder itself, which is a CharSequence, so the text is not copied into a
        // String.
        return text;
    }

    public static class Builder {
        private Bundle expandParams;
        private OnDialogButtonClickListener dialogButtonClickListener;

        public Builder setExpandParams(Bundle expandParams) {
            this.expandParams = expandParams;
            return this;
        }

        public Builder setDialogButtonClickListener(OnDialogButtonClickListener listener) {
            this.dialogButtonClickListener = listener;
            return this;
        }

        /**
         * The fields are set on the instance; nothing is placed in the fragment's arguments.
         */
        public ForwardDialog build() {
            ForwardDialog dialog = new ForwardDialog();
            dialog.expandParams = expandParams;
            dialog.dialogButtonClickListener = dialogButtonClickListener;
            return dialog;
        }
    }
}
