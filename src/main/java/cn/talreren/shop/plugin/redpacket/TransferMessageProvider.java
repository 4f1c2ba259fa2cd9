/*
 * Renders transfer messages in the chat list and handles taps on them, using a status kept in each
 * message's extra string. Binding reads that status and treats a missing one as
 * TRANSFER_PAY_SUCCESS. While the transfer is still in that pending state, binding asks the
 * hosting MyChatActivity whether a receive or refund message exists for the same transfer id, and
 * saves any status it finds through RongIMClient.setMessageExtra. Tapping a pending bubble opens
 * PreReceiveTransferLoadingDialog. Its callback stores the server's answer in both the saved extra
 * and the in-memory UiMessage, refreshes the row and opens TransferPaySuccessActivity.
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
import android.widget.Toast;

import cn.talreren.shop.R;
import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.activities.TransferPaySuccessActivity;
import cn.talreren.shop.plugin.redpacket.activities.fragments.PreReceiveTransferLoadingDialog;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.MyChatActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class TransferMessageProvider extends BaseMessageItemProvider<TransferMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // Binding looks up red_iv, msg_tv, status_tv and rp_ll in this layout, which
        // TransferReceiveProvider inflates too.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_rp_message_transfer, parent, false);

        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(io.rong.imkit.widget.adapter.ViewHolder holder, ViewHolder messageContentViewHolder, TransferMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        String extra = message.getExtra();
        RedPacketStatus status = RedPacketStatus.findRedPacketStatus(extra);
        // When the extra gives no status, the message is treated as paid but not yet collected, so
        // every later branch works with a non-null status.
        if (status == null) {
            status = RedPacketStatus.TRANSFER_PAY_SUCCESS;
        }
        ImageView redIv = holder.getView(R.id.red_iv);
        TextView msgTv = holder.getView(R.id.msg_tv);
        TextView statusTv = holder.getView(R.id.status_tv);

        msgTv.setText(holder.getContext().getResources().getString(R.string.plugin_rp_tran_money, RedPacketUtil.fenToYuan(content.getAmount())));

        // content.getUserId() is compared with the logged-in user below to choose the sender's or
        // the recipient's wording.
        String userId = content.getUserId();
        String currentUserId = ImCurrentUserUtil.getUserId();
        //如果扩展消息为空，从本地缓存查找
        if (null == status || RedPacketStatus.TRANSFER_PAY_SUCCESS == status) {
            // Only a pending transfer is rechecked, and only inside MyChatActivity; in any other
            // context the method returns here, before the status text and bubble background are
            // set.
            Context context = holder.getContext();
            if (!(context instanceof MyChatActivity)) {
                return;
            }
            MyChatActivity myChatActivity = ((MyChatActivity) context);
            // A receive match is checked before a refund match, so if both exist for one transfer
            // id the bubble shows received.
            String expUiMessageId = myChatActivity.getUIMessageIdOfTransferReceiveByTransferId(content.getId());
            //已领取
            if (expUiMessageId != null) {
                // Saving the found status lets later reads of the stored extra skip this search;
                // the local variable is also updated so this bind uses the new status at once.
                RongIMClient.getInstance().setMessageExtra(message.getMessageId(), RedPacketStatus.TRANSFER_RECEIVED.getName(), null);
                status = RedPacketStatus.TRANSFER_RECEIVED;
            } else {
                String refundUiMessageId = myChatActivity.getUIMessageIdOfTransferRefundByTransferId(content.getId());
                //已退回
                if (refundUiMessageId != null) {
                    RongIMClient.getInstance().setMessageExtra(message.getMessageId(), RedPacketStatus.TRANSFER_RETURN.getName(), null);
                    status = RedPacketStatus.TRANSFER_RETURN;
                }
            }

        }
        //status
        String statusMsg = status.getMsg();
        // The sender sees the transfer note while pending and "已被领取" once received. The recipient
        // sees "转给你" while pending and "已领取" once received. Every other state shows the enum's own
        // message to both sides.
        if (currentUserId.equals(userId)) {
            if (status == RedPacketStatus.TRANSFER_PAY_SUCCESS) {
                statusTv.setText(content.getTitle());//描述显示转账留言
            } else if (status == RedPacketStatus.TRANSFER_RECEIVED) {
                statusTv.setText("已被领取");
            } else {
                statusTv.setText(statusMsg);
            }
        } else {
            if (status == RedPacketStatus.TRANSFER_PAY_SUCCESS) {
                statusTv.setText("转给你");
            } else if (status == RedPacketStatus.TRANSFER_RECEIVED) {
                statusTv.setText("已领取");
            } else {
                statusTv.setText(statusMsg);
            }
        }

        // Direction picks the left or right bubble, and status picks the artwork: _n for pending,
        // _s for every settled state. For example, a TRANSFER_RECEIVED message from the other side
        // gets rp_left_s and rp_ic_tran_s.
        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            if (null == status || RedPacketStatus.TRANSFER_PAY_SUCCESS == status) {
                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_n);
                redIv.setImageResource(R.drawable.rp_ic_tran_n);
            } else {
                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_s);
                redIv.setImageResource(R.drawable.rp_ic_tran_s);
            }
        } else {
            if (null == status || RedPacketStatus.TRANSFER_PAY_SUCCESS == status) {
                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_n);
                redIv.setImageResource(R.drawable.rp_ic_tran_n);
            } else {
                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_s);
                redIv.setImageResource(R.drawable.rp_ic_tran_s);
            }
        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Every TransferMessage is claimed except those whose isDestruct() is true.
        return messageContent instanceof TransferMessage && !messageContent.isDestruct();
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TransferMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        String extra = message.getExtra();
        // Status here comes only from the extra, without the fallback and activity lookup used in
        // binding, so a null extra falls through to the server check below.
        RedPacketStatus redPacketStatus = RedPacketStatus.findRedPacketStatus(extra);
        int messageId = message.getMessageId();

        String userId = ImCurrentUserUtil.getUserId();
        String senderId = content.getUserId();

        Context context = holder.getContext();

        // The dialog needs the activity's fragment manager, and the callback redraws rows through
        // it, so taps from any other context return without doing anything.
        if (!(context instanceof MyChatActivity)) {
            return false;
        }
        MyChatActivity activity = ((MyChatActivity) context);


        //已被领取
        if (redPacketStatus == RedPacketStatus.TRANSFER_RECEIVED) {
            toDetailActivity(context, content, message);
            return false;
        }
        //已过期
        if (redPacketStatus == RedPacketStatus.TRANSFER_EXPIRED) {
            ToastUtils.showToastCenter("转账已过期", Toast.LENGTH_SHORT);
            return false;
        }
        //已退回
        if (redPacketStatus == RedPacketStatus.TRANSFER_RETURN) {
            ToastUtils.showToastCenter("转账已退还", Toast.LENGTH_SHORT);
            return false;
        }

        // A pending or unknown status is resolved by the dialog, which queries the transfer and
        // reports back through preReceive.
        PreReceiveTransferLoadingDialog loadingDialog = new PreReceiveTransferLoadingDialog(content, new PreReceiveTransferLoadingDialog.OnPreReceiveListener() {

            @Override
            public void preReceive(DataLoadResult<Integer> r) {
                // On success, data is the transfer state, and 0 maps back to pending. Each known
                // code is written to the stored extra and to this UiMessage, the row is redrawn
                // and the detail screen opens; any other value does nothing.
                if (r.status == DataLoadResultStatus.SUCCESS) {
                    Integer data = r.data;
                    if (data == 1) {//已领取
                        RedPacketStatus receiveStatus = RedPacketStatus.TRANSFER_RECEIVED;
                        RongIMClient.getInstance().setMessageExtra(messageId, receiveStatus.getName(), null);
                        // Updating the in-memory extra as well lets the redrawn row and the next
                        // tap see the new status without reloading the message.
                        message.setExtra(receiveStatus.getName());
                        activity.refreshSingleMessage(messageId);
                        toDetailActivity(context, content, message);
                    } else if (data == -1) {//过期
                        RedPacketStatus expireStatus = RedPacketStatus.TRANSFER_EXPIRED;
                        RongIMClient.getInstance().setMessageExtra(messageId, expireStatus.getName(), null);
                        message.setExtra(expireStatus.getName());
                        activity.refreshSingleMessage(messageId);
                        toDetailActivity(context, content, message);
                    } else if (data == 0) {
                        RedPacketStatus tranStatus = RedPacketStatus.TRANSFER_PAY_SUCCESS;
                        RongIMClient.getInstance().setMessageExtra(messageId, tranStatus.getName(), null);
                        message.setExtra(tranStatus.getName());
                        activity.refreshSingleMessage(messageId);
                        toDetailActivity(context, content, message);
                    } else if (data == -2) {//退回
                        RedPacketStatus refundStatus = RedPacketStatus.TRANSFER_RETURN;
                        RongIMClient.getInstance().setMessageExtra(messageId, refundStatus.getName(), null);
                        message.setExtra(refundStatus.getName());
                        activity.refreshSingleMessage(messageId);
                        toDetailActivity(context, content, message);
                    }

                } else if (r.status == DataLoadResultStatus.ERROR) {
                    // If the current user sent this transfer and the error code is 312, the sender
                    // still gets the detail screen. Every other error shows the server message, or
                    // the common error text when that message is empty.
                    if (userId.equals(senderId) && r.code == 312) {//发送者是自己
                        toDetailActivity(context, content, message);
                    } else {
                        //显示toast
                        String msg = r.msg;
                        ToastUtils.showToastCenter((MyUtils.isEmpty(msg) ? RongErrorCode.COMMON_ERROR.getMsg() : msg), Toast.LENGTH_SHORT);
                    }

                }


            }
        });
        // The dialog is shown without a tag, and the method returns false right away, before the
        // callback has run.
        loadingDialog.show(activity.getSupportFragmentManager(), null);

        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder holder, TransferMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Long clicks are reported as handled and nothing else happens.
        return true;
    }


    /**
     * Shared by every tap outcome that opens details, so the extras are the same whether the
     * status came from the extra or from the server.
     */
    private void toDetailActivity(Context context, TransferMessage content, UiMessage message) {
        Intent intent = new Intent(context, TransferPaySuccessActivity.class);
        intent.putExtra("plugin_transfer_id", content.getId());
        intent.putExtra("plugin_message_id", message.getMessageId());
        intent.putExtra("money", content.getAmount());
        context.startActivity(intent);
    }


    @Override
    public Spannable getSummarySpannable(Context context, TransferMessage messageContent) {
        // The summary is one fixed label, whatever the amount or status.
        return new SpannableString("[转账]");
    }

}
