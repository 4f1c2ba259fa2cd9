/*
 * Renders group-join notices as one line of text and gives them a conversation-list summary. Each
 * bind parses the message's JSON data into GroupApplyMessageData to get the extra text. If an
 * operator id is present, its name is looked up and the sentence reads as an invitation; otherwise
 * it reads as the user applying. initMessageClick then colours the trailing "去确认" and makes it a
 * link to GroupNoticeListActivity. getSummarySpannable builds the same sentence without that link
 * text.
 */
package cn.talreren.shop.rong.provider;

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
import cn.talreren.shop.model.GroupApplyMessageData;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.rong.message.GroupApplyDirectMessage;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.GroupNoticeListActivity;

import com.google.gson.Gson;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * @Description: 邀请好友入群Provider
 */
public class GroupApplyDirectMessageProvider extends BaseNotificationMessageItemProvider<GroupApplyDirectMessage> {
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_group_apply_direct, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, GroupApplyDirectMessage directMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView msgTv = viewHolder.getView(R.id.msg_tv);

        String operatorUserId = directMessage.getOperatorUserId();
        // A new Gson parses the data on each bind; when data is empty, extra stays "" and the
        // sentence starts or continues with a blank name.
        Gson gson = new Gson();
        String data = directMessage.getData();
        String extra = "";
        if (MyUtils.isNotEmpty(data)) {
            GroupApplyMessageData applyMessageData = gson.fromJson(data, GroupApplyMessageData.class);
            extra = applyMessageData.getExtra();
        }
        // The resulting sentences are "<operator> 邀请 <extra> 加入群组去确认" (invitation) or "<extra>
        // 申请加入群组去确认" (application). Both end with the marker that initMessageClick searches for.
        if (MyUtils.isNotEmpty(operatorUserId)) {
            String operatorName = ImCurrentUserUtil.getNameById(operatorUserId);
            extra = operatorName + " 邀请 " + extra + " 加入群组去确认";
        }else {
            extra = extra + " 申请加入群组去确认";
        }
        // The holder's context is captured by the span's click handler to start the notice list
        // activity.
        initMessageClick(viewHolder.getContext(), msgTv, extra);
    }

    @Override
    protected boolean isMessageViewType(MessageContent content) {
        return content instanceof GroupApplyDirectMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupApplyDirectMessage groupApplyDirectMessage) {
        // Mirrors the bind logic but leaves out "去确认", so the list summary has no link text; the
        // two sentence builders must be changed together.
        String operatorUserId = groupApplyDirectMessage.getOperatorUserId();
        Gson gson = new Gson();
        String data = groupApplyDirectMessage.getData();
        String extra = "";
        if (MyUtils.isNotEmpty(data)) {
            GroupApplyMessageData applyMessageData = gson.fromJson(data, GroupApplyMessageData.class);
            extra = applyMessageData.getExtra();
        }
        if (MyUtils.isNotEmpty(operatorUserId)) {
            String operatorName = ImCurrentUserUtil.getNameById(operatorUserId);
            extra = operatorName + " 邀请 " + extra + " 加入群组";
        }else {
            extra = extra + " 申请加入群组";
        }
        return new SpannableString(extra);
    }

    /**
     * source must contain "去确认", which both bind branches guarantee by appending it. For example,
     * extra "A" with no operator gives "A 申请加入群组去确认", so startPostion is 8 and endPostion is 11,
     * the end of the string.
     */
    private void initMessageClick(Context context,TextView tv,String source){
        int startPostion = source.indexOf("去确认");
        // The marker is three characters long, so the span covers exactly those three.
        int endPostion = startPostion + 3;
        SpannableString spannableString = new SpannableString(source);
        spannableString.setSpan(new ForegroundColorSpan(TalkApplication.getApplication().getResources().getColor(R.color.group_apply_message_direct_click))
                , startPostion, endPostion, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, GroupNoticeListActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); // 去除文字下划线
            }
        }, startPostion, endPostion, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
