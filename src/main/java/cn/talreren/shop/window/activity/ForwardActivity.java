/*
 * Lets the user tick private and group conversations and sends every message in the forward list
 * to each ticked one, then closes with a result code. The conversation list loads asynchronously,
 * and each entry adds one checkbox; checkBoxes and conversations are parallel lists matched by
 * index. forward stores the number of expected callbacks in pending and issues every send with the
 * shared callback. Each outcome counts down in onSent, and the last one decides the toast and the
 * result. One error or cancel marks the whole batch as failed.
 */
package cn.talreren.shop.window.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.talreren.shop.R;
import cn.talreren.shop.common.BatchForwardHelper;

import io.rong.imkit.IMCenter;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发：勾选私聊、群聊会话，“发送”把 forward_message_list 中的消息发到每个勾选的会话。
 * forward_use_sdk 为 false 时经 BatchForwardHelper 逐条发送；enable_toast 为 false 时不提示结果。
 * 结果：全部成功 RESULT_OK，有失败 1。
 */
public class ForwardActivity extends TitleBarActivity {
    /**
     * Returned when at least one send errored or was cancelled; otherwise the result is RESULT_OK.
     */
    public static final int RESULT_FAILED = 1;

    private LinearLayout conversationLl;
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayList<Message> forwardMessages;
    private boolean useSdk;
    private boolean enableToast;
    /**
     * Number of sends whose outcome has not come back yet; set in forward as the number of targets
     * times the number of messages.
     */
    private int pending;
    /**
     * Never reset, so once any send fails it stays true for the rest of the activity.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        setTitle(R.string.forward_title);
        forwardMessages = getIntent().getParcelableArrayListExtra(RouteUtils.FORWARD_MESSAGE_LIST);
        // Both flags default to true when their extras are absent.
        useSdk = getIntent().getBooleanExtra("forward_use_sdk", true);
        enableToast = getIntent().getBooleanExtra("enable_toast", true);
        conversationLl = findViewById(R.id.forward_conversation_ll);
        // The title bar's right button is cast to Button so its label can become the send text.
        Button sendBtn = (Button) getRightBtn();
        sendBtn.setText(R.string.forward_send);
        sendBtn.setOnClickListener(v -> forward());
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                if (list != null) {
                    for (Conversation conversation : list) {
                        addConversation(conversation);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast(R.string.select_forward_message_defeat);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    private void addConversation(Conversation conversation) {
        String name = null;
        // A conversation's label is the cached group or user name, or the target id when there is
        // no cached info or the name is null.
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            name = group == null ? null : group.getName();
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            name = userInfo == null ? null : userInfo.getName();
        }
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(name == null ? conversation.getTargetId() : name);
        // Padding is in pixels.
        checkBox.setPadding(24, 24, 24, 24);
        conversationLl.addView(checkBox);
        // The checkbox and its conversation are appended together, so index i of checkBoxes always
        // belongs to index i of conversations.
        checkBoxes.add(checkBox);
        conversations.add(conversation);
    }

    private void forward() {
        List<Conversation> targets = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                targets.add(conversations.get(i));
            }
        }
        // Nothing is sent unless at least one conversation is ticked and there is at least one
        // message; a missing message extra gives null here.
        if (targets.isEmpty() || forwardMessages == null || forwardMessages.isEmpty()) {
            showToast(R.string.forward_select_tips);
            return;
        }
        // Disabled so that a second tap cannot start another batch while pending counts down; it
        // is never re-enabled because the screen finishes at the end.
        getRightBtn().setEnabled(false);
        // Example: 3 ticked conversations and 2 messages give pending 6, and the screen closes
        // after the sixth outcome.
        pending = targets.size() * forwardMessages.size();
        for (Conversation target : targets) {
            for (Message source : forwardMessages) {
                // The same content object is reused for every target, so the change made to it
                // below applies to all copies sent from this source.
                MessageContent content = source.getContent();
                // The copy goes out as this user's own message.
                content.setUserInfo(null);
                Message message = Message.obtain(target.getTargetId(), target.getConversationType(), content);
                if (useSdk) {
                    // Push content and push data are passed as null.
                    IMCenter.getInstance().sendMessage(message, null, null, callback);
                } else {
                    BatchForwardHelper.getInstance().batchSendMessage(message, callback);
                }
            }
        }
    }

    private final IRongCallback.ISendMediaMessageCallback callback = new IRongCallback.ISendMediaMessageCallback() {
        @Override
        public void onAttached(Message message) {
        }

        @Override
        public void onSuccess(Message message) {
            onSent();
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            // Errors and cancels count as finished sends just like successes. onAttached and
            // onProgress leave pending alone, so each message counts down exactly once.
            failed = true;
            onSent();
        }

        @Override
        public void onProgress(Message message, int progress) {
        }

        @Override
        public void onCanceled(Message message) {
            failed = true;
            onSent();
        }
    };

    /** Each send reports once; after the last the screen closes with the result. */
    private void onSent() {
        // Because the decrement comes first, every outcome but the final one returns here, and the
        // toast, setResult and finish run once.
        if (--pending > 0) {
            return;
        }
        if (enableToast) {
            showToast(failed ? R.string.select_forward_message_defeat : R.string.forward__message_success);
        }
        setResult(failed ? RESULT_FAILED : Activity.RESULT_OK);
        finish();
    }
}
