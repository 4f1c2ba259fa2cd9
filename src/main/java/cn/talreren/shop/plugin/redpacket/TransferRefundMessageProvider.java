/*
 * Renders a transfer-refund notice and builds its conversation summary. Both pick their wording by
 * comparing the logged-in user with the refund's sender and recipient ids, and give empty text to
 * anyone else. In the rendered notice, the word 转账 is coloured and made tappable to open the
 * transfer's detail screen.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.talreren.shop.plugin.redpacket.activities.TransferPaySuccessActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * 转账退回消息provider
 */
public class TransferRefundMessageProvider extends BaseNotificationMessageItemProvider<TransferRefundMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // The refund notice has its own layout, and only msg_tv is bound from it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_transfer_refund, viewGroup, false);

        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(io.rong.imkit.widget.adapter.ViewHolder holder, ViewHolder messageContentViewHolder, TransferRefundMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        String userId = content.getUserId();
        String targetId = content.getTargetId();
        String current = ImCurrentUserUtil.getUserId();
        TextView msgTv = holder.getView(R.id.msg_tv);
        // Starts empty, so a viewer who is neither sender nor recipient sees a blank notice. The
        // sender check runs first, so if both ids equal the current user, the sender wording wins.
        String showText = "";
        if (current.equals(userId)) {
            showText = "转账被退回";
        } else if (current.equals(targetId)) {
            showText = "你退还了转账";
        }

        initRedPacketClick(holder.getContext(), msgTv, showText, content);
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Refund messages whose isDestruct() is true are not claimed by this provider.
        return messageContent instanceof TransferRefundMessage && !messageContent.isDestruct();
    }


    @Override
    public Spannable getSummarySpannable(Context context, TransferRefundMessage messageContent) {
        // The recipient's summary, "退还转账", differs from the in-chat text, "你退还了转账". The sender's
        // wording is the same in both.
        String showText = "";
        String userId = messageContent.getUserId();
        String targetId = messageContent.getTargetId();
        String current = ImCurrentUserUtil.getUserId();
        if (current.equals(userId)) {
            showText = "转账被退回";
        } else if (current.equals(targetId)) {
            showText = "退还转账";
        }
        return new SpannableString(showText);
    }



    private void initRedPacketClick(final Context context, TextView textView, String showText, final TransferRefundMessage content) {
        SpannableString redPacketSpanStr = new SpannableString(showText);
        // 文案中没有“转账”时不加样式和点击
        if (showText.indexOf("转账") >= 0) {
            // The colour is read from the application's resources, not from the context passed in.
            redPacketSpanStr.setSpan(new ForegroundColorSpan(TalkApplication.getApplication().getResources().getColor(R.color.rp_color_money)), showText.indexOf("转账"), showText.indexOf("转账") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            redPacketSpanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Opens details with the transfer id and the amount, the same extras
                    // TransferReceiveProvider passes.
                    Intent intent = new Intent(context, TransferPaySuccessActivity.class);
                    intent.putExtra("plugin_transfer_id", content.getId());
                    intent.putExtra("money", content.getAmount());
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, showText.indexOf("转账"), showText.indexOf("转账") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(redPacketSpanStr);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
