/*
 * Shows contact notifications as a one-line row. The content view is inflated from
 * message_group_apply_direct, and its msg_tv gets the text from getText, which also supplies the
 * conversation-list summary. Matching is by instanceof on the IM library's
 * ContactNotificationMessage, so subclasses go through the same path.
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
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.MyUtils;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;

import java.util.List;

/**
 * @Description: 好友请求/同意通知（系统账号发送），也显示 TalkContactNotificationMessage
 */
public class ContactNotificationMessageProvider extends BaseNotificationMessageItemProvider<ContactNotificationMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, ContactNotificationMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView msgTv = viewHolder.getView(R.id.msg_tv);
        // Only the text changes from one message to the next. The row layout is the same for every
        // operation.
        msgTv.setText(getText(message));
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof ContactNotificationMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, ContactNotificationMessage message) {
        return new SpannableString(getText(message));
    }

    /**
     * "Request" carries the requester's words; "AcceptResponse" tells the requester the friendship
     * is made. Other operations show their message only.
     */
    private String getText(ContactNotificationMessage message) {
        // The name is looked up from the sender id, and the same wording is used whoever is
        // viewing.
        String name = ImCurrentUserUtil.getNameById(message.getSourceUserId());
        String words = message.getMessage();
        if ("Request".equals(message.getOperation())) {
            // For example, a Request with words "hi" gives name + " 请求添加你为好友：hi". With empty or
            // null words, the colon and words are left out.
            return name + " 请求添加你为好友" + (MyUtils.isNotEmpty(words) ? "：" + words : "");
        } else if ("AcceptResponse".equals(message.getOperation())) {
            return name + " 已通过你的好友请求，现在可以开始聊天了";
        }
        // Any other operation shows its words, or an empty string, so the row and summary never
        // get null.
        return MyUtils.isNotEmpty(words) ? words : "";
    }
}
