/*
 * Shows a TalkGroupConNtfMessage as a one-line notice. The content view comes from the
 * message_group_apply_direct layout, and msg_tv gets the message text. The same text, with null
 * read as empty, is the conversation-list summary. isMessageViewType claims messages by an
 * instanceof test on TalkGroupConNtfMessage.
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
import cn.talreren.shop.rong.message.TalkGroupConNtfMessage;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * @Description: 群聊中的一行提示
 */
public class TalkGroupConNtfMessageProvider extends BaseNotificationMessageItemProvider<TalkGroupConNtfMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, TalkGroupConNtfMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView msgTv = viewHolder.getView(R.id.msg_tv);
        // A null message is passed straight to setText, which TextView shows as empty.
        msgTv.setText(message.getMessage());
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof TalkGroupConNtfMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, TalkGroupConNtfMessage message) {
        // SpannableString needs a non-null source, so null is replaced with the empty string here.
        return new SpannableString(message.getMessage() == null ? "" : message.getMessage());
    }
}
