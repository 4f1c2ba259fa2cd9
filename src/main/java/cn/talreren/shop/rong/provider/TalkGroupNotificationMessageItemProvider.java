/*
 * Shows group notifications as a one-line row. The row inflates message_group_apply_direct and
 * puts the getText result into msg_tv, and the summary uses the same text. Because
 * isMessageViewType checks instanceof GroupNotificationMessage, both the IM library's type and
 * TalkGroupNotificationMessage match. The operation and data fields are never read; only the
 * message text decides what is shown.
 */
package cn.talreren.shop.rong.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.util.MyUtils;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;

import java.util.List;

/**
 * @Description: 群通知（替换 IM 自带的群通知显示），也显示 TalkGroupNotificationMessage
 */
public class TalkGroupNotificationMessageItemProvider extends BaseNotificationMessageItemProvider<GroupNotificationMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, GroupNotificationMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView msgTv = viewHolder.getView(R.id.msg_tv);
        // The same getText feeds the summary, so the row and the conversation list always show the
        // same words.
        msgTv.setText(getText(message));
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof GroupNotificationMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupNotificationMessage message) {
        return new SpannableString(getText(message));
    }

    /**
     * The server writes the text to show; without one the row reads "群通知".
     */
    private String getText(GroupNotificationMessage message) {
        // For example, a message of "abc" is shown as is, while null or empty shows 群通知, so the
        // row and summary always have text.
        return MyUtils.isNotEmpty(message.getMessage()) ? message.getMessage() : "群通知";
    }
}
