/*
 * Renders a transfer-received message as a bubble that always has the settled look, and opens the
 * transfer's detail screen on tap. Unlike TransferMessageProvider, it reads no status from the
 * message extra, asks no server, and does not require a particular hosting activity.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.TransferPaySuccessActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class TransferReceiveProvider extends BaseMessageItemProvider<TransferReceiveMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // Reusing the transfer bubble layout keeps the view ids bound below the same as in
        // TransferMessageProvider.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_transfer, viewGroup, false);

        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(io.rong.imkit.widget.adapter.ViewHolder holder, ViewHolder messageContentViewHolder, TransferReceiveMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        ImageView redIv = holder.getView(R.id.red_iv);
        TextView msgTv = holder.getView(R.id.msg_tv);
        TextView statusTv = holder.getView(R.id.status_tv);

        msgTv.setText(holder.getContext().getResources().getString(R.string.plugin_rp_tran_money, RedPacketUtil.fenToYuan(content.getAmount())));

        String userId = content.getUserId();
        String currentUserId = ImCurrentUserUtil.getUserId();
        // Only the wording depends on the viewer: a match with the message's userId gets the
        // sender-side text, and anyone else gets the recipient-side text, mirroring the received
        // case in TransferMessageProvider.
        if (currentUserId.equals(userId)) {
            statusTv.setText("已被领取");
        } else {
            statusTv.setText("已领取");
        }

        // Direction chooses only the left or right bubble. Both sides always use the _s drawables,
        // the ones TransferMessageProvider uses for non-pending states.
        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_s);
            redIv.setImageResource(R.drawable.rp_ic_tran_s);
        } else {
            holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_s);
            redIv.setImageResource(R.drawable.rp_ic_tran_s);
        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Receive messages whose isDestruct() is true are not claimed by this provider.
        return messageContent instanceof TransferReceiveMessage && !messageContent.isDestruct();
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TransferReceiveMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        // Every tap opens details with no server check, and the method then returns false.
        toDetailActivity(holder.getContext(), content, message);

        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder holder, TransferReceiveMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Long clicks are reported as handled and do nothing else.
        return true;
    }


    private void toDetailActivity(Context context, TransferReceiveMessage content, UiMessage message) {
        // Only the transfer id and the amount are passed; this version sets no plugin_message_id
        // extra.
        Intent intent = new Intent(context, TransferPaySuccessActivity.class);
        intent.putExtra("plugin_transfer_id", content.getId());
        intent.putExtra("money", content.getAmount());
        context.startActivity(intent);
    }


    @Override
    public Spannable getSummarySpannable(Context context, TransferReceiveMessage messageContent) {
        // Uses the same fixed summary label as the transfer message itself.
        return new SpannableString("[转账]");
    }

}
