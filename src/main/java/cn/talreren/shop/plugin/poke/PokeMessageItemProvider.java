/*
 * Shows a poke as a one-line notice in the chat, built on the kit's notification item base. The
 * row text is the poker's name followed by getSummarySpannable. The list row and the conversation
 * summary therefore share the same wording.
 */
package cn.talreren.shop.plugin.poke;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * @Description: 拍一拍在聊天中显示为一行提示
 */
public class PokeMessageItemProvider extends BaseNotificationMessageItemProvider<PokeMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the message_group_apply_direct layout, which must contain the msg_tv TextView
        // bound below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, PokeMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Pokes the current user sent read as 你 (you). Received ones use the name
        // ImCurrentUserUtil.getNameById gives for the sender id.
        String name = uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND
                ? "你" : ImCurrentUserUtil.getNameById(uiMessage.getSenderUserId());
        TextView msgTv = viewHolder.getView(R.id.msg_tv);
        // Example: a received poke with content hi from a sender named A reads A：[拍一拍] hi.
        msgTv.setText(name + "：" + getSummarySpannable(viewHolder.getContext(), message));
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof PokeMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, PokeMessage message) {
        // Null content gives the tag with a trailing space and nothing after it.
        return new SpannableString("[拍一拍] " + (message.getContent() == null ? "" : message.getContent()));
    }
}
