/*
 * Shows one group message, passed as the "message" extra, and the group members meant to receive
 * it. The summary comes from the IM kit's message provider for that content type. The members come
 * from GroupLogic.getGroupMembers on the message's target id, leaving out the sender. A missing
 * extra closes the screen at once.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imlib.model.Message;

/**
 * 群消息的已读详情（message 为该条群消息）：消息摘要和应收到它的群成员（不含发送者）。
 */
public class GroupReadReceiptDetailActivity extends TitleBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_read_receipt_detail);
        setTitle(R.string.read_receipt_title);
        getRightBtn().setVisibility(View.GONE);
        Message message = getIntent().getParcelableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        TextView messageTv = findViewById(R.id.receipt_message_tv);
        BaseMessageItemProvider<?> provider = RongConfigCenter.conversationConfig().getMessageProvider(message.getContent());
        // With no provider for the content type, the message text stays as the layout left it.
        if (provider != null) {
            messageTv.setText(provider.getSummary(this, message.getContent()));
        }
        TextView countTv = findViewById(R.id.receipt_member_count_tv);
        LinearLayout memberLl = findViewById(R.id.receipt_member_ll);
        new GroupLogic(this).getGroupMembers(message.getTargetId()).observe(this, result -> {
            if (result.status != DataLoadResultStatus.SUCCESS || result.data == null) {
                return;
            }
            // The list is rebuilt from scratch each time data arrives, so a repeat delivery does
            // not add rows twice.
            memberLl.removeAllViews();
            int count = 0;
            for (GroupMember member : result.data) {
                // For example, five members including the sender give four rows and a count of 4.
                if (member.getUserId().equals(message.getSenderUserId())) {
                    continue;
                }
                TextView nameTv = new TextView(this);
                nameTv.setText(member.getDisplayName());
                // setPadding takes pixels, so this spacing does not scale with screen density.
                nameTv.setPadding(0, 16, 0, 16);
                memberLl.addView(nameTv);
                count++;
            }
            countTv.setText(getString(R.string.read_receipt_members, count));
        });
    }
}
