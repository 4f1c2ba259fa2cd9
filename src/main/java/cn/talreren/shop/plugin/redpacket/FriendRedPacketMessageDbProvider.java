/*
 * Supplies a chat-list row for FriendRedPacketMessage content using the same layout, type test and
 * summary as FriendRedPacketMessageProvider. Its click handler returns false for every tap, and
 * its long-press handler returns true for every long press.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.window.activity.MyChatActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class FriendRedPacketMessageDbProvider extends BaseMessageItemProvider<FriendRedPacketMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the list adapter attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plugin_rp_message_receive_rp_friend, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, FriendRedPacketMessage friendRedPacketMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        String currentUserId = ImCurrentUserUtil.getUserId();
        Context context = viewHolder.getContext();
        MyChatActivity activity;
        if (context instanceof MyChatActivity) {
            activity = (MyChatActivity) context;
        } else {
            return false;
        }

        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder viewHolder, FriendRedPacketMessage friendRedPacketMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        return true;
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, FriendRedPacketMessage friendRedPacketMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Accepts exactly the messages FriendRedPacketMessageProvider accepts: any
        // FriendRedPacketMessage whose isDestruct() is false.
        return messageContent instanceof FriendRedPacketMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, FriendRedPacketMessage friendRedPacketMessage) {
        // Fixed summary text, so neither the title nor the amount ever appears in the
        // conversation-list preview.
        return new SpannableString("[红包]");
    }

}
