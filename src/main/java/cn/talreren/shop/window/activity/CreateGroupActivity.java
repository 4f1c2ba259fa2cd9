/*
 * Creates a group from the friend ids passed in the "id_list" extra, using the trimmed name the
 * user typed, and on success opens the new group's conversation and closes. onCreate shows the
 * member count and wires the create button. createGroup observes the LiveData from GroupLogic and
 * keeps the loading dialog up until a SUCCESS or ERROR status arrives.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResultStatus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 发起群聊：给选中的好友（id_list）建群，取名后创建并进入群聊。
 */
public class CreateGroupActivity extends TitleBarActivity {
    private ArrayList<String> idList;
    private EditText groupNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setTitle(R.string.group_create_title);
        getRightBtn().setVisibility(View.GONE);
        idList = getIntent().getStringArrayListExtra("id_list");
        // A missing extra becomes an empty list, so the count shows 0 and createGroup refuses with
        // a toast instead of failing on null.
        if (idList == null) {
            idList = new ArrayList<>();
        }
        groupNameEt = findViewById(R.id.group_name_et);
        ((TextView) findViewById(R.id.member_tv)).setText(getString(R.string.group_create_member_count, idList.size()));
        findViewById(R.id.create_btn).setOnClickListener(v -> createGroup());
    }

    private void createGroup() {
        if (idList.isEmpty()) {
            showToast(R.string.group_create_no_member);
            return;
        }
        hideInputKeyboard();
        showLoadingDialog("");
        // The name may be empty after trimming and is passed as it is. Any status other than
        // SUCCESS or ERROR leaves the loading dialog showing.
        new GroupLogic(getApplication()).createGroup(groupNameEt.getText().toString().trim(), idList).observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                showToast(R.string.group_create_success);
                // result.data is the created group; its id and name open the chat.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, result.data.getId(), result.data.getName());
                finish();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }
}
