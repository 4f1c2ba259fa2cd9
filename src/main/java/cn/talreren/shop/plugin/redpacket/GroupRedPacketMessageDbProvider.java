/*
 * Draws group red packet messages as bubbles whose look depends on a stored GroupRedPacketEntity,
 * looked up by group id and message id. Binding asks the provider registered in RedPacketContext
 * for the entity. If none exists, it creates and saves one with status 0 and the message title. It
 * then picks left or right artwork from the message direction and the _n or _s variant from the
 * status. The status number is also written into status_tv, and onItemClick reads it back from
 * there to decide whether to open the received detail screen. The chat summary always reads [红包].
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
import cn.talreren.shop.db.entity.GroupRedPacketEntity;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.MyChatActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupRedPacketMessageDbProvider extends BaseMessageItemProvider<GroupRedPacketMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugin_rp_message_receive_rp, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder contentHolder, final GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // The entity is keyed by the message id as a string together with the conversation target
        // id.
        final String messageId = String.valueOf(message.getMessageId());
        final String targetId = message.getTargetId();
        final String sendUserId = message.getSenderUserId();

            IGroupRedPacketProvider iGroupRedPacketProvider=RedPacketContext.getInstance().getIGroupRedPacketProvider();
            // With no provider registered, the view is left as inflated and nothing is stored.
            if(iGroupRedPacketProvider!=null){
                iGroupRedPacketProvider.getGroupRedPacketEntityProvider(targetId, messageId, new IGroupRedPacketProvider.IGroupRedPacketEntityCallback() {
                    @Override
                    public void getGroupRedPacketEntityCallback(GroupRedPacketEntity groupRedPacketEntity) {
                        // First sight of this message: a fresh entity with status 0 and the packet
                        // title as its text is saved, so later binds find it instead of creating
                        // another.
                        if (groupRedPacketEntity == null) {
                            groupRedPacketEntity = new GroupRedPacketEntity();
                            groupRedPacketEntity.setMessageId(messageId);
                            groupRedPacketEntity.setGroupId(targetId);
                            groupRedPacketEntity.setId();
                            groupRedPacketEntity.setSendUserId(sendUserId);
                            groupRedPacketEntity.setStatus(0);
                            groupRedPacketEntity.setStatusMsg(content.getTitle());
                            iGroupRedPacketProvider.insertOrUpdateGroupRedPacketEntity(groupRedPacketEntity);
                        }

                        int status = groupRedPacketEntity.getStatus();
                        String statusMsg = groupRedPacketEntity.getStatusMsg();
                        ImageView rpIv = holder.getView(R.id.red_iv);
                        // Received messages use the left bubble and sent ones the right. Status 0
                        // picks the _n background; any other status picks the _s background plus
                        // the rp_ic_rp_s icon.
                        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
                            if (status == 0) {
                                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_n);
                            } else {
                                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_left_s);
                                rpIv.setImageResource(R.drawable.rp_ic_rp_s);
                            }
                        } else {
                            if (status == 0) {
                                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_n);
                            } else {
                                holder.setBackgroundRes(R.id.rp_ll, R.drawable.rp_right_s);
                                rpIv.setImageResource(R.drawable.rp_ic_rp_s);
                            }
                        }
                        holder.setText(R.id.msg_tv, statusMsg);
                        // status_tv carries the status as text, e.g. status 0 becomes "0";
                        // onItemClick compares against that string, so the two must stay in step.
                        holder.setText(R.id.status_tv, status + "");
                    }
                });
            }
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        String messageId = String.valueOf(message.getMessageId());
        String targetId = message.getTargetId();
        String sendUserId = message.getSenderUserId();
        String redPacketMessage = content.getTitle();
        TextView status = holder.getView(R.id.status_tv);
        String statusStr = status.getText().toString();
        Context context = holder.getContext();
        // A status of "0", or an empty status_tv when binding set no text, takes this branch. Any
        // other status opens RedPacketReceivedDetailActivity with the group id, the sender id and
        // the title.
        if ("0".equals(statusStr)||MyUtils.isEmpty(statusStr)) {
            if (context instanceof MyChatActivity) {
                MyChatActivity chatActivity = (MyChatActivity) context;
            }
        } else {
            Intent intent = new Intent(context, RedPacketReceivedDetailActivity.class);
            intent.putExtra("target_id", targetId);
            intent.putExtra("userId", sendUserId);
            intent.putExtra("red_packet_message", redPacketMessage);
            context.startActivity(intent);
        }
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent content) {
        return content instanceof GroupRedPacketMessage&&!content.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupRedPacketMessage message) {
        // The summary is the same fixed text for every group red packet, whatever its title or
        // status.
        return new SpannableString("[红包]");
    }

    @Override
    protected boolean onItemLongClick(ViewHolder holder, GroupRedPacketMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Returns true for every long press, reporting it as handled here.
        return true;
    }
}
