/*
 * Renders and summarizes the friend red packet "received" notice in the chat list. For each
 * notice, the current user id is compared with the sender and receiver to pick display names.
 * Those names fill the plugin_rp_who_receive_rp string, receiver first and sender second. In the
 * list, the word 红包 in that text becomes a coloured link that opens the packet's detail screen; in
 * the summary the same text stays plain. When shown inside MyChatActivity, binding also marks the
 * matching red packet message as received and redraws it.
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
import cn.talreren.shop.plugin.redpacket.activities.FriendRedPacketDetailActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.window.activity.MyChatActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class FriendRedPacketNotificationMessageProvider extends BaseNotificationMessageItemProvider<FriendRedPacketNotificationMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_rp_message_receive_friend_notification, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder contentHolder, FriendRedPacketNotificationMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        String sender = content.getRedpacketSender();
        String receiver = content.getRedpacketReceiver();
        String currentUser = ImCurrentUserUtil.getUserId();
        TextView msg=holder.getView(R.id.msg_tv);

        String senderName="";
        String receiverName="";
            // Name choice for current user U: sender U and receiver U give 自己 for the sender and 你
            // for the receiver. Sender U alone gives 你 for the sender and a looked-up name for the
            // receiver. Neither being U gives looked-up names for both.
            if (currentUser.equals(sender) && currentUser.equals(receiver)) {
                senderName="自己";
            } else if (currentUser.equals(sender)) {
                senderName="你";
            } else {
                senderName=ImCurrentUserUtil.getNameById(sender);
            }
            if (currentUser.equals(receiver)) {
                receiverName="你";
            }else {
                receiverName=ImCurrentUserUtil.getNameById(receiver);
            }
            // Argument order matters: the receiver name fills the first placeholder and the sender
            // name the second.
            String text= TalkApplication.getApplication().getResources().getString(R.string.plugin_rp_who_receive_rp,receiverName,senderName);
            initRedPacketClick(holder.getContext(),msg,text,content);
        Context context = holder.getContext();
        if (context instanceof MyChatActivity) {
            MyChatActivity activity = (MyChatActivity)context;
            // Finds the chat's own red packet message carrying the same packet id; null means it
            // isn't among the loaded messages, and then nothing is updated.
            Integer messageId =  activity.getUIMessageIdOfFriendRedPacketMessageByRedPacketId(content.getRedpacketId());

            if(messageId!=null){
                // Stores the received status as that message's extra, then redraws only that row,
                // so the packet bubble reflects this notice each time the notice is bound.
                RongIMClient.getInstance().setMessageExtra(messageId,RedPacketStatus.FRIEND_RED_PACKET_RECEIVED.getName(),null);
                activity.refreshSingleMessage(messageId);

            }

        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent content) {
        // Messages whose isDestruct() is true are not claimed by this provider.
        return content instanceof FriendRedPacketNotificationMessage&&!content.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, FriendRedPacketNotificationMessage message) {
        String sender = message.getRedpacketSender();
        String receiver = message.getRedpacketReceiver();
        String currentUser = ImCurrentUserUtil.getUserId();

        String senderName="";
        String receiverName="";
        if (currentUser.equals(sender) && currentUser.equals(receiver)) {
            senderName="自己";
        } else if (currentUser.equals(sender)) {
            senderName="你";
        } else {
            senderName=ImCurrentUserUtil.getNameById(sender);
        }
        if (currentUser.equals(receiver)) {
            receiverName="你";
        }else {
            receiverName=ImCurrentUserUtil.getNameById(receiver);
        }
        String text= TalkApplication.getApplication().getResources().getString(R.string.plugin_rp_who_receive_rp,receiverName,senderName);
        return new SpannableString(text);

    }

    /**
     * Expects the text to contain 红包; both spans cover its first occurrence, two characters long.
     * For a text like A领取了B的红包, indexOf returns 6 and the spans cover offsets 6 to 8.
     */
    private void initRedPacketClick(final Context context, TextView contentTv, String content, FriendRedPacketNotificationMessage friendRedPacketNotificationMessage) {
        SpannableString colorWord = new SpannableString(content);
        colorWord.setSpan(new ForegroundColorSpan(TalkApplication.getApplication().getResources().getColor(R.color.rp_color_money)), content.indexOf("红包"), content.indexOf("红包") + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan openRedPacket = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, FriendRedPacketDetailActivity.class);
                // The detail screen gets the id, sender and amount from this notice, with the
                // status fixed to received and an empty message text.
                intent.putExtra("plugin_red_packet_id", friendRedPacketNotificationMessage.getRedpacketId());
                intent.putExtra("plugin_red_packet_sender", friendRedPacketNotificationMessage.getRedpacketSender());
                intent.putExtra("plugin_red_packet_status", RedPacketStatus.FRIEND_RED_PACKET_RECEIVED.getName());
                intent.putExtra("plugin_red_packet_money", friendRedPacketNotificationMessage.getAmount());
                intent.putExtra("plugin_red_packet_msg", "");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                //去掉文字下滑线
                ds.setUnderlineText(false);
            }
        };
        colorWord.setSpan(openRedPacket, content.indexOf("红包"), content.indexOf("红包") + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        contentTv.setText(colorWord);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
