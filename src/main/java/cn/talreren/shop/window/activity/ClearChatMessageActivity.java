/*
 * Lists the user's private and group conversations as a multiple-choice list and, after a
 * confirmation dialog, clears each chosen one through RongManager, then closes the screen.
 * onCreate sets up the list and calls loadConversations, which fills two parallel collections: the
 * conversations field holds the Conversation objects and the adapter holds their display names at
 * the same index. clearChosen relies on that index match to turn the checked list positions back
 * into conversations.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.dialog.ConfirmDialog;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 清除聊天记录：列出会话，清除所选会话的聊天记录（会话一并移除）。
 */
public class ClearChatMessageActivity extends BaseActivity implements View.OnClickListener {
    private ListView conversationLv;
    /**
     * Kept in step with adapter: entry i here is the conversation whose name is adapter row i, and
     * both are cleared and refilled together in loadConversations.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_clear_chat_message);
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.clear_tv).setOnClickListener(this);
        conversationLv = findViewById(R.id.conversation_lv);
        // In multiple-choice mode the ListView tracks the checks itself, and clearChosen reads
        // them back through getCheckedItemPositions.
        conversationLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter starts on an empty list so that add and clear work on it; rows appear only
        // once the conversation list arrives.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        conversationLv.setAdapter(adapter);
        loadConversations();
    }

    private void loadConversations() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                // Both collections are emptied before refilling, so a repeated load neither
                // duplicates rows nor lets their indices drift apart.
                conversations.clear();
                adapter.clear();
                if (list != null) {
                    for (Conversation conversation : list) {
                        conversations.add(conversation);
                        adapter.add(getName(conversation));
                    }
                }
                // Old checks refer to positions in the previous list; dropping them stops a stale
                // position from selecting a different conversation.
                conversationLv.clearChoices();
                // The empty hint also shows when the SDK hands back a null list.
                findViewById(R.id.empty_tv).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the rows already shown stay as they were; only the toast tells the
                // user.
                showToast(R.string.clear_chat_load_failed);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * 好友或群组的名称，没有缓存时为会话 id
     */
    private String getName(Conversation conversation) {
        String targetId = conversation.getTargetId();
        // Group conversations are named from cached group info and every other type from user
        // info. A cached record whose name is null also falls back to the target id.
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            return group != null && group.getName() != null ? group.getName() : targetId;
        }
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : targetId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.clear_tv:
                clearChosen();
                break;
            default:
                break;
        }
    }

    private void clearChosen() {
        List<Conversation> chosen = new ArrayList<>();
        // SparseBooleanArray.get returns false for positions never touched, so only rows the user
        // actually checked are picked. The loop is bounded by conversations.size(), so only
        // positions that have a conversation are read.
        SparseBooleanArray checked = conversationLv.getCheckedItemPositions();
        for (int i = 0; i < conversations.size(); i++) {
            if (checked.get(i)) {
                chosen.add(conversations.get(i));
            }
        }
        // With nothing chosen, no dialog opens and nothing is cleared.
        if (chosen.isEmpty()) {
            showToast(R.string.clear_chat_choose_first);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.clear_chat_confirm));
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // Works on the chosen list built before the dialog opened, not on the current
                // checks.
                for (Conversation conversation : chosen) {
                    RongManager.getInstance().clearConversationAndMessage(conversation.getTargetId(), conversation.getConversationType());
                }
                // The success toast and finish follow as soon as the calls are issued; no result
                // from clearConversationAndMessage is checked.
                showToast(R.string.clear_success);
                finish();
            }

            @Override
            public void onButtonNoClick(View view) {
            }
        });
        dialog.show(getSupportFragmentManager(), "clear_chat");
    }
}
