/*
 * Renders group red-packet receipt notices as one line of text in the chat and as the conversation
 * summary. Both binding and the summary turn the sender and receiver ids into names relative to
 * the current user and format them into the plugin_rp_who_receive_rp string, receiver first.
 * Binding then colours the two-character packet word in that text and makes it a link to the
 * received-detail screen for the packet.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupRedPacketNotificationMessageProvider extends BaseNotificationMessageItemProvider<GroupRedPacketNotificationMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_receive_group_notification, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder contentViewHolder, ViewHolder parViewHolder, GroupRedPacketNotificationMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        final String sender = content.getRedpacketSender();
        final String receiver = content.getRedpacketReceiver();
        String userId = ImCurrentUserUtil.getUserId();
        TextView textView = contentViewHolder.getView(R.id.msg_tv);
        // Sender wording has three cases: the current user opening their own packet gets the fixed
        // self word, the current user as sender only gets the second-person word, and anyone else
        // is looked up by id. For example, when A sends and B receives, A sees B's name as
        // receiver and the second-person word as sender. The current user id must not be null.
        String senderName = userId.equals(sender) && userId.equals(receiver) ? "自己" : (userId.equals(sender) ? "你" : ImCurrentUserUtil.getNameById(sender));
        // The receiver is either the second-person word or a looked-up name; the self word is used
        // only in the sender slot.
        String receiverName = userId.equals(receiver) ? "你" : ImCurrentUserUtil.getNameById(receiver);
        String event = TalkApplication.getApplication().getResources().getString(R.string.plugin_rp_who_receive_rp, receiverName, senderName);
        initRedPacketClick(contentViewHolder.getContext(), textView, event, content);
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof GroupRedPacketNotificationMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupRedPacketNotificationMessage content) {
        final String sender = content.getRedpacketSender();
        final String receiver = content.getRedpacketReceiver();
        String userId = ImCurrentUserUtil.getUserId();
        // Repeats the naming rules from binding without spans; keep the two in step so the summary
        // matches the row.
        String senderName = userId.equals(sender) && userId.equals(receiver) ? "自己" : (userId.equals(sender) ? "你" : ImCurrentUserUtil.getNameById(sender));
        String receiverName = userId.equals(receiver) ? "你" : ImCurrentUserUtil.getNameById(receiver);
        String event = TalkApplication.getApplication().getResources().getString(R.string.plugin_rp_who_receive_rp, receiverName, senderName);
        return new SpannableString(event);
    }


    /**
     * Both spans cover the first occurrence of the two-character word in the formatted text; if
     * the resource text lacks it, indexOf gives -1 and setSpan throws.
     */
    private void initRedPacketClick(Context context, TextView messageView, String clickMessage, GroupRedPacketNotificationMessage groupRedPacketNotificationMessage) {
        SpannableString spannableString = new SpannableString(clickMessage);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(TalkApplication.getApplication().getResources().getColor(R.color.rp_color_money));
        spannableString.setSpan(foregroundColorSpan, clickMessage.indexOf("红包"), clickMessage.indexOf("红包") + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, RedPacketReceivedDetailActivity.class);
                intent.putExtra("plugin_red_packet_id", groupRedPacketNotificationMessage.getRedpacketId());
                intent.putExtra("target_id", groupRedPacketNotificationMessage.getTargetGroupId());
                intent.putExtra("plugin_red_packet_sender", groupRedPacketNotificationMessage.getRedpacketSender());
                // Notices carry no title, so the detail screen receives an empty message.
                intent.putExtra("red_packet_message", "");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default link underline, leaving only the colour span to mark the
                // link.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, clickMessage.indexOf("红包"), clickMessage.indexOf("红包") + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageView.setText(spannableString);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the link
        // does nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
