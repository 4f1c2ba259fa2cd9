/*
 * Shows a poke notice built entirely from intent extras: who poked, the attached message and, when
 * present, the group. showPoke runs from onCreate and again from onNewIntent, and each time it
 * overwrites conversationType and targetId, which the chat button reads on click. So the chat
 * button always opens the conversation of the most recently shown poke, and either button closes
 * the screen.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

/**
 * 收到拍一拍（不在该聊天中时）：谁拍了你、附带的话、所在群；“去聊天”打开该会话，“忽略”关闭。
 * 新的拍一拍到来时（SINGLE_TOP）换成新的内容。
 */
public class PokeInviteChatActivity extends BaseActivity {
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poke_invite_chat);
        findViewById(R.id.poke_chat_tv).setOnClickListener(v -> {
            // Reads the fields at click time, not at listener creation, so a poke delivered later
            // through onNewIntent is the one opened.
            RouteUtils.routeToConversationActivity(this, conversationType, targetId);
            finish();
        });
        findViewById(R.id.poke_ignore_tv).setOnClickListener(v -> finish());
        showPoke(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it and not the one that started the
        // activity.
        setIntent(intent);
        showPoke(intent);
    }

    private void showPoke(Intent intent) {
        conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversation_type");
        targetId = intent.getStringExtra("target_id");
        // Only the sender's id comes in the intent; ImCurrentUserUtil turns it into the name
        // shown.
        String fromName = ImCurrentUserUtil.getNameById(intent.getStringExtra("from_id"));
        String groupName = intent.getStringExtra("group_name");
        TextView fromTv = findViewById(R.id.poke_from_tv);
        // A missing or empty group name picks the single-chat wording; otherwise the group wording
        // also names the group.
        fromTv.setText(TextUtils.isEmpty(groupName) ? getString(R.string.poke_invite_from, fromName)
                : getString(R.string.poke_invite_from_group, fromName, groupName));
        TextView messageTv = findViewById(R.id.poke_message_tv);
        // A missing message sets null, which leaves the message view empty.
        messageTv.setText(intent.getStringExtra("poke_message"));
    }
}
