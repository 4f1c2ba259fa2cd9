/*
 * Draws a friend red-packet message as a chat bubble and handles taps on it. The packet's status
 * is kept as a RedPacketStatus name in the message extra. bindMessageContentViewHolder reads that
 * status to pick the text, bubble side and images, and may promote it to RECEIVED when the open
 * MyChatActivity holds a matching notification message. A tap either opens
 * FriendRedPacketDetailActivity directly or shows a loading dialog whose pre-receive result
 * chooses between the details, FriendRedPacketOpenDialog or a toast. Each status change is written
 * both to RongIMClient and to the UiMessage before refreshSingleMessage, so the next bind draws
 * the new state.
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
import cn.talreren.shop.plugin.redpacket.activities.FriendRedPacketDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.fragments.PreReceiveFriendRedPacketLoadingDialog;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.MyChatActivity;
import cn.talreren.shop.window.dialog.FriendRedPacketOpenDialog;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * 好友红包
 */
public class FriendRedPacketMessageProvider extends BaseMessageItemProvider<FriendRedPacketMessage> {


    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_receive_rp_friend, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, FriendRedPacketMessage redPacketFriendMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        ImageView redIv = viewHolder.getView(R.id.red_iv);
        TextView moneyTv = viewHolder.getView(R.id.money_tv);
        TextView msgTv = viewHolder.getView(R.id.msg_tv);
        // The status is stored as its name string in the extra, and findRedPacketStatus maps it
        // back; a null result is drawn the same way as PAY_SUCCESS below.
        RedPacketStatus redPacketStatus = RedPacketStatus.findRedPacketStatus(uiMessage.getExtra());
        String money = RedPacketUtil.fenToYuan(redPacketFriendMessage.getAmount());
        String msg = redPacketFriendMessage.getTitle();
        // An empty or missing title falls back to the default greeting text.
        if (MyUtils.isEmpty(msg)) {
            msg = "恭喜发财,大吉大利";
        }

        //当前的消息扩展状态是已支付，有可能消息被撤回，或者是打开了,要修改成已拆开的状态
        if (redPacketStatus == null || RedPacketStatus.FRIEND_RED_PACKET_PAY_SUCCESS == redPacketStatus) {
            // Outside MyChatActivity there is no open chat to look in, and the row is bound with
            // the status it has.
            Context context = viewHolder.getContext();
            MyChatActivity activity;
            if (context instanceof MyChatActivity) {
                activity = (MyChatActivity) context;
            } else {
                activity = null;
            }
            // A notification message for this redpacket id in the open chat shows the packet was
            // already opened. The RECEIVED name is saved to the stored message, and the local
            // variable is updated so this same bind already draws the packet as opened.
            if (activity != null && activity.getUIMessageIdOfFriendRedPacketNotificationMessageByRedPacketId(redPacketFriendMessage.getRedpacketId()) != null) {
                //修改成已拆开的状态
                RongIMClient.getInstance().setMessageExtra(uiMessage.getMessageId(), RedPacketStatus.FRIEND_RED_PACKET_RECEIVED.getName(), null);
                redPacketStatus = RedPacketStatus.FRIEND_RED_PACKET_RECEIVED;
            }
        }
        // Worked example: an extra holding RECEIVED replaces the title with that status's message
        // and later picks the _s images; an absent extra or PAY_SUCCESS keeps the title and the _n
        // images.
        if (redPacketStatus != null && RedPacketStatus.FRIEND_RED_PACKET_PAY_SUCCESS != redPacketStatus) {
            msg = redPacketStatus.getMsg();
        }

        // Received messages use the left-side bubble and sent ones the right; within each side,
        // any status other than null or PAY_SUCCESS picks the _s drawables, otherwise the _n
        // drawables.
        if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            if (redPacketStatus !=null && RedPacketStatus.FRIEND_RED_PACKET_PAY_SUCCESS != redPacketStatus) {
                viewHolder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_s);
                redIv.setImageResource(R.drawable.rp_ic_rp_s);
            } else {
                viewHolder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_n);
                redIv.setImageResource(R.drawable.rp_ic_rp_n);
            }
        } else {
            if (redPacketStatus !=null && RedPacketStatus.FRIEND_RED_PACKET_PAY_SUCCESS != redPacketStatus) {
                viewHolder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_s);
                redIv.setImageResource(R.drawable.rp_ic_rp_s);

            } else {
                viewHolder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_n);
                redIv.setImageResource(R.drawable.rp_ic_rp_n);
            }
        }
        msgTv.setText(msg);
        // The yuan string from fenToYuan is inserted into the plugin_rp_tran_money format string.
        moneyTv.setText(viewHolder.getContext().getResources().getString(R.string.plugin_rp_tran_money, money));
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, FriendRedPacketMessage redPacketFriendMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        String sourceUserId = redPacketFriendMessage.getSourceUserId();//红包发送者
        int messageId = uiMessage.getMessageId();
        // Read from the UiMessage extra, which the callbacks below also update, so a later tap
        // sees a status that an earlier one set.
        RedPacketStatus redPacketStatus = RedPacketStatus.findRedPacketStatus(uiMessage.getExtra());
        String currentUserId = ImCurrentUserUtil.getUserId();
        Context context = viewHolder.getContext();
        MyChatActivity activity;
        if (context instanceof MyChatActivity) {
            activity = (MyChatActivity) context;
        } else {
            // Every later step needs the activity for dialogs and row refresh, so taps outside
            // MyChatActivity do nothing.
            return false;
        }

        //已领取
        if (redPacketStatus != null && redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_RECEIVED) {
            // A packet already marked received goes straight to the details without the
            // pre-receive check.
            toDetailActivity(context,redPacketFriendMessage,redPacketStatus);
            return false;
        }
        // The loading dialog runs the pre-receive query and reports back through preReceive. On
        // success, only data values 1, -1 and 0 lead anywhere; any other value does nothing.
        PreReceiveFriendRedPacketLoadingDialog dialog = new PreReceiveFriendRedPacketLoadingDialog(redPacketFriendMessage, new PreReceiveFriendRedPacketLoadingDialog.OnPreReceiveListener() {
            @Override
            public void preReceive(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    Integer data = result.data;
                    // Example: data 1 marks the packet RECEIVED, stores that name both in the SDK
                    // extra and in the UiMessage, refreshes the row and opens the details.
                    if (data == 1) {
                        //1: 已领过
                        RedPacketStatus redPacketStatus = RedPacketStatus.FRIEND_RED_PACKET_RECEIVED;
                        //修改状态为已领取
                        RongIMClient.getInstance().setMessageExtra(messageId, redPacketStatus.getName(), null);
                        // The UiMessage copy is updated as well because bind reads
                        // uiMessage.getExtra(); without it, the refresh would redraw the old
                        // status.
                        uiMessage.setExtra(redPacketStatus.getName());
                        //通过刷新UI
                        activity.refreshSingleMessage(messageId);
                        toDetailActivity(context,redPacketFriendMessage,redPacketStatus);


                    } else if (data == -1) {
                        //修改状态为已过期
                        RedPacketStatus redPacketStatus = RedPacketStatus.FRIEND_RED_PACKET_EXPIRED;
                        RongIMClient.getInstance().setMessageExtra(messageId, redPacketStatus.getName(), null);
                        uiMessage.setExtra(redPacketStatus.getName());
                        //通过刷新UI
                        activity.refreshSingleMessage(messageId);
                        // The sender of an expired packet is taken to the details; anyone else
                        // gets the open dialog showing the expired state.
                        if (currentUserId.equals(sourceUserId)) {//红包创建者查看
                            toDetailActivity(context,redPacketFriendMessage,redPacketStatus);
                            return;
                        }
                        FriendRedPacketOpenDialog rewardOpenDialog = new FriendRedPacketOpenDialog(redPacketFriendMessage,redPacketStatus,messageId);
                        rewardOpenDialog.show(activity.getSupportFragmentManager(), null);
                    } else if (data == 0) {
                        // Unclaimed packet: the open dialog starts from the status read at tap
                        // time, which may be null or PAY_SUCCESS.
                        FriendRedPacketOpenDialog rewardOpenDialog = new FriendRedPacketOpenDialog(redPacketFriendMessage,redPacketStatus,messageId);
                        rewardOpenDialog.setOnSuccessListener(new FriendRedPacketOpenDialog.OnSuccessListener() {
                            @Override
                            public void success(RedPacketStatus retStatus) {

                                // The listener saves a returned status only when it is non-null
                                // and differs from the tap-time status. It then mirrors that
                                // status into the UiMessage and refreshes the row, as the other
                                // branches do.
                                if (retStatus == null) return;
                                //或者本来就是想要修改的
                                if (retStatus == redPacketStatus) return;
                                //如果是当前已领取，不做修改
                                if (redPacketStatus != null && redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_RECEIVED) {
                                    return;
                                }
                                //成功时修改状态
                                RongIMClient.getInstance().setMessageExtra(messageId, retStatus.getName(), null);
                                uiMessage.setExtra(retStatus.getName());
                                //通过刷新UI
                                activity.refreshSingleMessage(messageId);
                            }
                        });
                        rewardOpenDialog.show(activity.getSupportFragmentManager(), null);
                    }
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    if (currentUserId.equals(sourceUserId)) {//红包创建者查看
                        // For the sender, an error with code 312 opens the details with the
                        // tap-time status instead of showing a toast.
                        if (result.code == 312) {
                            toDetailActivity(context,redPacketFriendMessage,redPacketStatus);
                            return;
                        }
                    }
                    String showMsg = result.msg;
                    if (MyUtils.isEmpty(showMsg)) {
                        // An empty server message falls back to the generic COMMON_ERROR text.
                        showMsg = RongErrorCode.COMMON_ERROR.getMsg();
                    }
                    ToastUtils.showToastCenter(showMsg, Toast.LENGTH_SHORT);
                }

            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);


        // Returns false even after starting the dialog; the rest of the work continues
        // asynchronously in preReceive.
        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder viewHolder, FriendRedPacketMessage friendRedPacketMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returning true reports the long press as handled.
        return true;
    }

    private void updateHolderToS(ViewHolder holder, UiMessage message, String msg) {
        ImageView redIv = holder.getView(R.id.red_iv);
        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_s);
            redIv.setImageResource(R.drawable.rp_ic_rp_s);
        } else {
            holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_s);
            redIv.setImageResource(R.drawable.rp_ic_rp_s);
        }
        holder.setText(R.id.msg_tv, msg);
    }


    //显示红包详情
    private void toDetailActivity(Context context, FriendRedPacketMessage redPacketFriendMessage, RedPacketStatus redPacketStatus ) {
        // The detail screen receives the packet's id, sender, status name, amount and title; a
        // null status is sent as an empty string.
        Intent intent = new Intent(context, FriendRedPacketDetailActivity.class);
        // Integer arguments bind to the Serializable overload of putExtra, so a null id or amount
        // is passed through as null rather than unboxed.
        intent.putExtra("plugin_red_packet_id", redPacketFriendMessage.getRedpacketId());
        intent.putExtra("plugin_red_packet_sender", redPacketFriendMessage.getSourceUserId());
        intent.putExtra("plugin_red_packet_status", redPacketStatus != null ? redPacketStatus.getName() : "");
        intent.putExtra("plugin_red_packet_money", redPacketFriendMessage.getAmount());
        intent.putExtra("plugin_red_packet_msg", redPacketFriendMessage.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Handles any FriendRedPacketMessage whose isDestruct() is false.
        return messageContent instanceof FriendRedPacketMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, FriendRedPacketMessage friendRedPacketMessage) {
        // The conversation-list preview shows only this fixed label.
        return new SpannableString("[红包]");
    }
}
