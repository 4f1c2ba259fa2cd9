/*
 * Renders group red-packet messages in the chat list and handles taps on them. The packet's state
 * lives in the message's extra string, which RedPacketStatus turns into a status. Binding reads
 * that status to choose the label and either the settled or the normal bubble. A tap either opens
 * the received-detail screen or asks the server through PreReceiveLoadingDialog. When the server
 * or the open dialog reports a new state, the code writes its name to the stored message extra and
 * to the in-memory UiMessage, then restyles the row through updateHolderToS, so later binds show
 * the same state.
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
import android.widget.Toast;

import androidx.lifecycle.Observer;

import cn.talreren.shop.R;
import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.fragments.PreReceiveLoadingDialog;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.MyChatActivity;
import cn.talreren.shop.window.dialog.RedPacketOpenDialog;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupRedPacketMessageProvider extends BaseMessageItemProvider<GroupRedPacketMessage> {
    private Observer preReceiveObserver = null;

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false; the list adapter attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_receive_rp, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder contentViewHolder, ViewHolder parViewHolder, GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        ImageView imageView = contentViewHolder.getView(R.id.red_iv);
        // A null status and GROUP_RED_PACKET_PAY_SUCCESS are treated alike below: the sender's
        // title with the normal (_n) drawables. Any other status counts as settled: its own
        // message replaces the title and the _s drawables are used.
        RedPacketStatus redPacketStatus = RedPacketStatus.findRedPacketStatus(message.getExtra());
        String text = content.getTitle();
        if (redPacketStatus != null && RedPacketStatus.GROUP_RED_PACKET_PAY_SUCCESS != redPacketStatus) {
            text = redPacketStatus.getMsg();
        }
        // Received messages use the left-hand bubble, sent ones the right; for example an expired
        // packet the current user sent gets rp_right_s, rp_ic_rp_s and the expired status message.
        if (message.getMessage().getMessageDirection()== Message.MessageDirection.RECEIVE){
            if(redPacketStatus != null && RedPacketStatus.GROUP_RED_PACKET_PAY_SUCCESS != redPacketStatus){
                contentViewHolder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_left_s);
                imageView.setImageResource(R.drawable.rp_ic_rp_s);
            }else {
                contentViewHolder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_left_n);
                imageView.setImageResource(R.drawable.rp_ic_rp_n);
            }
        }else {
            if(redPacketStatus != null && RedPacketStatus.GROUP_RED_PACKET_PAY_SUCCESS != redPacketStatus){
                contentViewHolder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_right_s);
                imageView.setImageResource(R.drawable.rp_ic_rp_s);
            }else {
                contentViewHolder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_right_n);
                imageView.setImageResource(R.drawable.rp_ic_rp_n);
            }
        }
        contentViewHolder.setText(R.id.msg_tv, text);
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Messages flagged isDestruct are not claimed by this provider.
        return messageContent instanceof GroupRedPacketMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupRedPacketMessage content) {
        // The conversation-list summary is a fixed label and does not reflect the packet's state.
        return new SpannableString("[红包]");
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> uiMessages, IViewProviderListener<UiMessage> listener) {
        // 使用 userId 判断是发送者还是领取者
        String userId = ImCurrentUserUtil.getUserId();

        String sender = content.getSourceUserId();

        // Captured as final because the dialog callbacks run later and need the id to write the
        // extra.
        final int messageId = message.getMessageId();

        // State at the moment of the tap; the open-dialog listener below compares against this
        // snapshot, not against the extra as it stands when the listener fires.
        final RedPacketStatus redPacketStatus = RedPacketStatus.findRedPacketStatus(message.getExtra());
        Context context = viewHolder.getContext();
        // Both the loading dialog and showRedPacketOpen need MyChatActivity, so taps in any other
        // host do nothing and are not consumed.
        if (!(context instanceof MyChatActivity)) {
            return false;
        }
        final MyChatActivity activity = (MyChatActivity) context;
        // A packet already marked received goes straight to the detail screen, whoever taps it.
        if (redPacketStatus != null && redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_RECEIVED) {
            toDetailActivity(context, content);
            return false;
        }

        // The sender of a settled packet also skips the server check; userId must be non-null
        // here. Receivers of a settled packet, such as an expired one, fall through and query the
        // server again.
        if (redPacketStatus != null && redPacketStatus != RedPacketStatus.GROUP_RED_PACKET_PAY_SUCCESS && userId.equals(sender)) {
            toDetailActivity(context, content);
            return false;
        }

        // The loading dialog runs the pre-receive query and calls preReceive with its result; each
        // handled branch returns, so only one outcome is applied.
        PreReceiveLoadingDialog dialog = new PreReceiveLoadingDialog(content, new PreReceiveLoadingDialog.OnPreReceiveListener() {
            @Override
            public void preReceive(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    Integer data = result.data;

                    // -1过期  1抢完  0开封 只有0时才可以改变自己的 message 的 extra
                    if (data.intValue() == 1) {
                        // Finished: persist the status to the stored message and to the UiMessage,
                        // restyle the row, then show the open dialog with no listener, so the
                        // dialog cannot write a further status.
                        RedPacketStatus redPacketStatus = RedPacketStatus.GROUP_RED_PACKET_FINISHED;
                        RongIMClient.getInstance().setMessageExtra(messageId, redPacketStatus.getName(), null);
                        message.setExtra(redPacketStatus.getName());
                        updateHolderToS(viewHolder, message, redPacketStatus.getMsg());

                        activity.showRedPacketOpen(content, redPacketStatus, message.getMessageId(), null);
                        return;
                    }

                    if (data.intValue() == -1) {
                        // Expired follows the same steps as finished, using
                        // GROUP_RED_PACKET_EXPIRED.
                        RedPacketStatus redPacketStatus = RedPacketStatus.GROUP_RED_PACKET_EXPIRED;
                        RongIMClient.getInstance().setMessageExtra(messageId, redPacketStatus.getName(), null);
                        message.setExtra(redPacketStatus.getName());
                        updateHolderToS(viewHolder, message, redPacketStatus.getMsg());
                        activity.showRedPacketOpen(content, redPacketStatus, message.getMessageId(), null);
                        return;
                    }
                    if (data.intValue() == 0) {
                        // Opening is allowed: the dialog gets the click-time status and a listener
                        // that records the status the open attempt ends in.
                        activity.showRedPacketOpen(content, redPacketStatus, message.getMessageId(),new RedPacketOpenDialog.OnSuccessListener() {
                            @Override
                            public void success(RedPacketStatus status) {
                                //点击打开弹窗 更新 message extra 成功 改变 item ui样式
                                if (status == null){
                                    return;
                                }
                                // Skips writing when the reported status equals the click-time
                                // one, for example a second PAY_SUCCESS, since the row already
                                // shows it.
                                if (status == redPacketStatus){
                                    return;
                                }
                                // A packet already received at click time is never overwritten
                                // here; that case normally exits earlier at the detail-screen
                                // branch.
                                if (redPacketStatus != null && redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_RECEIVED){
                                    return;
                                }
                                // The null callback means a failed local write is not reported;
                                // the in-memory extra is set regardless, so the next bind shows
                                // the new state.
                                RongIMClient.getInstance().setMessageExtra(messageId, status.getName(), null);
                                message.setExtra(status.getName());
                                updateHolderToS(viewHolder, message, status.getMsg());
                            }
                        });
                        return;
                    }
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Errors show the server's message when present, otherwise the generic
                    // common-error text; result statuses other than success and error fall through
                    // with no action.
                    String msg = result.msg;
                    ToastUtils.showToastCenter(!MyUtils.isEmpty(msg) ? msg : RongErrorCode.COMMON_ERROR.getMsg(), Toast.LENGTH_SHORT);
                    return;
                }

            }
        });
        // Shown on the activity's fragment manager with no tag.
        dialog.show(activity.getSupportFragmentManager(), null);

        // Every path reports the click as not consumed.
        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder holder, GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> uiMessages, IViewProviderListener<UiMessage> listener) {
        // Returning true marks the long press as handled by this provider.
        return true;
    }

    /**
     * Forces the settled look: the _s bubble on the side matching the message direction, the _s
     * icon, and the given text in place of the title. It styles whatever row the holder shows at
     * the moment the callback fires.
     */
    private void updateHolderToS(ViewHolder holder,UiMessage message,String msg){
        ImageView imageView = holder.getView(R.id.red_iv);
        if (message.getMessage().getMessageDirection()== Message.MessageDirection.RECEIVE){
            holder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_left_s);
            imageView.setImageResource(R.drawable.rp_ic_rp_s);
        }else {
            holder.setBackgroundRes(R.id.rp_ll,R.drawable.rp_right_s);
            imageView.setImageResource(R.drawable.rp_ic_rp_s);
        }
        holder.setText(R.id.msg_tv, msg);
    }

    /**
     * Opens the received-detail screen with packet id, group id, sender id and title under the
     * string keys shown; the notification provider uses the same keys.
     */
    private void toDetailActivity(Context context, GroupRedPacketMessage redPacketMessage) {
        Intent intent = new Intent(context, RedPacketReceivedDetailActivity.class);
        intent.putExtra("plugin_red_packet_id", redPacketMessage.getRedpacketId());
        intent.putExtra("target_id", redPacketMessage.getTargetGroupId());
        intent.putExtra("plugin_red_packet_sender", redPacketMessage.getSourceUserId());
        intent.putExtra("red_packet_message", redPacketMessage.getTitle());
        context.startActivity(intent);
    }
}
