/*
 * Draws RedpacketRefundMessage items in the conversation list as notification cards and supplies
 * their one-line summary. The message's conversationType string drives both the card title and the
 * detail screen that opens on tap: "TRANSFER" means a transfer refund, and "GROUP" or "PRIVATE"
 * means a red packet refund. The card shows refundAmount converted by RedPacketUtil.fenToYuan,
 * together with expiredTime formatted as the return time.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.FriendRedPacketDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.TransferPaySuccessActivity;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.Date;
import java.util.List;

public class RedPacketRefundMessageProvider extends BaseNotificationMessageItemProvider<RedpacketRefundMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // Inflates the refund card layout once per holder. The bind method then fills the views by
        // id on each reuse.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plugin_rp_refund, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, RedpacketRefundMessage content, UiMessage data, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {

        Context context=holder.getContext();
        // Read once and captured by the click listener below. Any value other than "TRANSFER",
        // including null, gets the red packet title.
        String conversationType=content.getConversationType();
        LinearLayout refundLayout=holder.getView(R.id.refund_ll);
        TextView titleTv=holder.getView(R.id.title_tv);
        TextView backTimeTv=holder.getView(R.id.back_time_tv);
        TextView backMoneyTv=holder.getView(R.id.back_money_tv);
        TextView backTypeTv=holder.getView(R.id.back_type_tv);


        if("TRANSFER".equals(conversationType)){
            //处理转账的退回
            titleTv.setText("转账退回");
        }else {
            titleTv.setText("红包退回");
        }
        // expiredTime is shown as the return time. The Long is unboxed by new Date, so it must be
        // non-null here.
        backTimeTv.setText(MyUtils.getDate(new Date(content.getExpiredTime()),"yyyy-MM-dd HH:mm:ss"));
        // Concatenating with "" turns the converted amount into the text to show.
        backMoneyTv.setText(""+RedPacketUtil.fenToYuan(content.getRefundAmount()));

        // A new listener is set on every bind, replacing the one left on a recycled view, so a tap
        // always uses this message's content.
        refundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GROUP opens the received-detail screen with the packet id, chat target and
                // sender. PRIVATE opens the friend detail screen. TRANSFER opens the transfer
                // success screen. Any other conversationType makes the tap do nothing.
                if("GROUP".equals(conversationType)) {
                    Intent intent=new Intent(context, RedPacketReceivedDetailActivity.class);
                    intent.putExtra("plugin_red_packet_id",content.getRedpacketId());
                    intent.putExtra("target_id",content.getTargetId());
                    intent.putExtra("plugin_red_packet_sender",content.getSourceUserId());
                    // An empty message string is passed because the refund message carries no
                    // greeting text.
                    intent.putExtra("red_packet_message","");
                    context.startActivity(intent);
                }else if("PRIVATE".equals(conversationType)){
                    Intent intent=new Intent(context, FriendRedPacketDetailActivity.class);
                    intent.putExtra("plugin_red_packet_id",content.getRedpacketId());
                    intent.putExtra("plugin_red_packet_sender",content.getSourceUserId());
                    intent.putExtra("plugin_red_packet_msg","");
                    context.startActivity(intent);
                }else if("TRANSFER".equals(conversationType)){
                    //处理转账
                    Intent intent=new Intent(context, TransferPaySuccessActivity.class);
                    // For a transfer refund, redpacketId is reused as the transfer id.
                    intent.putExtra("plugin_transfer_id",content.getRedpacketId());
                    // Passes the original amount, not refundAmount. amount is an Integer, which
                    // matches Intent's Serializable overload of putExtra.
                    intent.putExtra("money",content.getAmount());
                    context.startActivity(intent);

                }
            }
        });

    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Self-destructing refund messages are not drawn by this provider.
        return messageContent instanceof RedpacketRefundMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, RedpacketRefundMessage content) {
        // Builds the conversation-list preview as a fixed prefix chosen by conversationType,
        // followed by the yuan amount from fenToYuan.
        String refundAmount=RedPacketUtil.fenToYuan(content.getRefundAmount());
        String msg;
        if("TRANSFER".equals(content.getConversationType())){
            msg="转账退回"+refundAmount;
        }else {
            msg="红包退回"+refundAmount;
        }
        return new SpannableString(msg);
    }

}
