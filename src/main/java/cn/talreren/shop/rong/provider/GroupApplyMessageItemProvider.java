/*
 * Describes group notice messages for both the conversation list and the chat view.
 * getSummarySpannable parses the message's JSON data into GroupApplyMessageData and picks a
 * sentence by its type, and the chat row reuses that text in msg_tv. Item clicks are not consumed,
 * and the row reuses the single-TextView layout of the direct group apply message.
 */
package cn.talreren.shop.rong.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.talreren.shop.R;
import cn.talreren.shop.model.GroupApplyMessageData;
import cn.talreren.shop.rong.message.GroupApplyMessage;

import com.google.gson.Gson;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * @Description: 群通知message(列表显示)
 */
public class GroupApplyMessageItemProvider extends BaseMessageItemProvider<GroupApplyMessage> {
    /**
     * This provider handles GroupApplyMessage: the conversation-list summary and a plain chat row.
     */
    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof GroupApplyMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupApplyMessage groupNoticeMessage) {
        Gson gson = new Gson();
        // The data string is parsed anew on every call, including every chat row bind.
        GroupApplyMessageData applyMessageData = gson.fromJson(groupNoticeMessage.getData(), GroupApplyMessageData.class);
        RongUserInfoManager.getInstance().getUserInfo(groupNoticeMessage.getOperatorUserId());
        String content;
        // Type 2 yields the "added" tip followed by the target group name. Every other type puts
        // the operator's nickname before the generic group tip.
        if (applyMessageData.getType() == 2) {
            content = context.getString(R.string.conversation_notification_group_tips_add) + " " + applyMessageData.getTargetGroupName();
        } else {
            content = applyMessageData.getOperatorNickname() + " " + context.getString(R.string.conversation_notification_group_tips);
        }
        return new SpannableString(content);
    }

    /**
     * In a chat the row shows the same text as the list summary.
     */
    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder parentViewHolder, GroupApplyMessage data, UiMessage uiMessage, int i, List<UiMessage> groupMessageList, IViewProviderListener<UiMessage> listener) {
        viewHolder.setText(R.id.msg_tv, getSummarySpannable(viewHolder.getContext(), data));
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, GroupApplyMessage data, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Returning false reports the click as not handled by this provider.
        return false;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // This layout provides the msg_tv view that bindMessageContentViewHolder writes into.
        return new ViewHolder(viewGroup.getContext(), LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false));
    }

}
