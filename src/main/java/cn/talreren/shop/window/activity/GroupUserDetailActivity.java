/*
 * Shows a member's card in a group: group nickname, region, phone, WeChat, Alipay and description.
 * Only the current user can edit their own card. The ids come from the group_id and target_id
 * extras. They are used both to load the card through GroupLogic.getMemberInfoDes and to save it
 * through setMemberInfoDes. Saving builds a new card from the six fields and closes the screen
 * when it succeeds.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.rong.RongManager;

/**
 * 群成员名片（group_id 群中 target_id 的群昵称与描述）。本人的名片可以编辑。
 */
public class GroupUserDetailActivity extends TitleBarActivity {
    private GroupLogic groupLogic;
    private String groupId;
    private String targetId;
    private EditText nicknameEt;
    private EditText regionEt;
    private EditText phoneEt;
    private EditText wechatEt;
    private EditText alipayEt;
    private EditText descEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_user_detail);
        setTitle(R.string.group_user_detail_title);
        getRightBtn().setVisibility(View.GONE);
        groupId = getIntent().getStringExtra("group_id");
        targetId = getIntent().getStringExtra("target_id");
        groupLogic = new GroupLogic(getApplication());
        nicknameEt = findViewById(R.id.group_nickname_et);
        regionEt = findViewById(R.id.region_et);
        phoneEt = findViewById(R.id.phone_et);
        wechatEt = findViewById(R.id.wechat_et);
        alipayEt = findViewById(R.id.alipay_et);
        descEt = findViewById(R.id.member_desc_et);
        // A missing target_id counts as someone else's card, so everything stays read-only.
        boolean isMe = targetId != null && targetId.equals(RongManager.getInstance().getCurrentUserId());
        for (EditText editText : new EditText[]{nicknameEt, regionEt, phoneEt, wechatEt, alipayEt, descEt}) {
            editText.setEnabled(isMe);
        }
        View saveBtn = findViewById(R.id.save_btn);
        // The save button is hidden as well as the fields disabled, so save is only reachable on
        // one's own card.
        saveBtn.setVisibility(isMe ? View.VISIBLE : View.GONE);
        saveBtn.setOnClickListener(v -> save());
        groupLogic.getMemberInfoDes(groupId, targetId).observe(this, result -> {
            // A null card on success leaves the fields empty.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                GroupMemberInfoDes des = result.data;
                nicknameEt.setText(des.getGroupNickname());
                regionEt.setText(des.getRegion());
                phoneEt.setText(des.getPhone());
                wechatEt.setText(des.getWeChat());
                alipayEt.setText(des.getAlipay());
                descEt.setText(des.getMemberDesc());
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }

    private void save() {
        // Every field is sent as currently shown and trimmed, so the saved card is exactly what
        // the form holds; for example "  Shanghai " is sent as "Shanghai".
        GroupMemberInfoDes des = new GroupMemberInfoDes();
        des.setGroupId(groupId);
        des.setMemberId(targetId);
        des.setGroupNickname(nicknameEt.getText().toString().trim());
        des.setRegion(regionEt.getText().toString().trim());
        des.setPhone(phoneEt.getText().toString().trim());
        des.setWeChat(wechatEt.getText().toString().trim());
        des.setAlipay(alipayEt.getText().toString().trim());
        des.setMemberDesc(descEt.getText().toString().trim());
        // Keyboard and loading dialog come before the call, and the dialog is dismissed only on
        // success or error.
        hideInputKeyboard();
        showLoadingDialog("");
        groupLogic.setMemberInfoDes(des).observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                showToast(R.string.group_operation_success);
                // Only a successful save closes the screen; on error the typed values stay for
                // another try.
                finish();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }
}
