/*
 * Shows a group, taken from the target_id extra, and lets the user apply to join it.
 * GroupLogic.getGroupInfo fills in the portrait, name and member count and stores the group. join
 * then sends GroupLogic.joinGroup. The result either opens the group's chat at once or tells the
 * user to wait for approval. Either way the screen closes after a successful call.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.ImageLoaderUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 扫群二维码后的入群页：显示群（target_id），申请加入，由群主或管理员同意。
 */
public class JoinGroupActivity extends TitleBarActivity {
    private GroupLogic groupLogic;
    private String groupId;
    /**
     * Null until the info load succeeds; join reads its name when opening the chat.
     */
    private GroupEntity group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);
        setTitle(R.string.group_join_title);
        getRightBtn().setVisibility(View.GONE);
        groupId = getIntent().getStringExtra("target_id");
        groupLogic = new GroupLogic(getApplication());
        View joinBtn = findViewById(R.id.join_btn);
        joinBtn.setOnClickListener(v -> join());
        groupLogic.getGroupInfo(groupId).observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                group = result.data;
                ImageLoaderUtils.displayGroupPortraitImage(group.getPortraitUri(), (ImageView) findViewById(R.id.group_portrait_iv));
                ((TextView) findViewById(R.id.group_name_tv)).setText(group.getName());
                ((TextView) findViewById(R.id.member_count_tv)).setText(getString(R.string.common_member_count, group.getMemberCount()));
                // The button is enabled here, once group holds the loaded data.
                joinBtn.setEnabled(true);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }

    private void join() {
        showLoadingDialog("");
        groupLogic.joinGroup(groupId).observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                // 1: already in the group, so straight into its chat.
                if (result.data != null && result.data == 1) {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, groupId, group.getName());
                } else {
                    showToast(R.string.group_join_wait);
                }
                // Only success closes the screen; on error the user can tap join again.
                finish();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }
}
