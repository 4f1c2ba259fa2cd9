/*
 * Settings screen for the group whose id comes in target_id. Every onResume calls refresh, which
 * observes the group info and member list from GroupLogic. updateMembers sorts the members for
 * display, finds the current user's role, shows or hides the management rows and switches the quit
 * button between quit and dismiss. Every change goes through run, which shows the loading dialog,
 * observes the LiveData result and by default toasts and refreshes on success. Member rows open a
 * dialog of the actions myRole allows, and confirm puts the destructive actions behind a
 * ConfirmDialog.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.dialog.AlertDialog;
import cn.talreren.shop.window.dialog.ConfirmDialog;

import io.rong.imlib.model.Conversation;

/**
 * 群聊信息（群聊的设置页，target_id 为群 id）：成员与角色、添加成员、改群名、群二维码、我的群名片；
 * 群主和管理员还可处理入群申请、查看退群成员、移出成员、清空全员聊天记录；群主可设管理员、转让与解散。
 */
public class GroupDetailActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Request code for the friend picker; onActivityResult matches on it to add the chosen
     * members.
     */
    private static final int REQUEST_ADD_MEMBER = 1000;
    private GroupLogic groupLogic;
    private String groupId;
    private String myId;
    /**
     * Null until group info first arrives; rename and openMemberInfo both allow for that.
     */
    private GroupEntity group;
    /**
     * Starts as MEMBER so management rows and member actions stay hidden until the member list
     * shows a higher role.
     */
    private GroupMember.Role myRole = GroupMember.Role.MEMBER;
    private final MemberAdapter adapter = new MemberAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        getRightBtn().setVisibility(View.GONE);
        groupId = getIntent().getStringExtra("target_id");
        myId = RongManager.getInstance().getCurrentUserId();
        groupLogic = new GroupLogic(getApplication());
        RecyclerView memberRv = findViewById(R.id.member_rv);
        memberRv.setLayoutManager(new LinearLayoutManager(this));
        memberRv.setAdapter(adapter);
        // All these views share this activity's onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.add_member_rl, R.id.group_name_rl, R.id.group_qr_code_rl, R.id.my_group_nickname_rl,
                R.id.group_notice_rl, R.id.exited_member_rl, R.id.clear_all_rl, R.id.quit_btn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so group info and members are reloaded whenever the screen comes
        // back to the front.
        refresh();
    }

    private void refresh() {
        groupLogic.getGroupInfo(groupId).observe(this, result -> {
            // Group info is used whenever data is present, whatever the status, so data that
            // arrives with a non-final status is shown too.
            if (result.data != null) {
                group = result.data;
                ((TextView) findViewById(R.id.group_name_tv)).setText(group.getName());
                // The title is formatted with the group's member count.
                setTitle(getString(R.string.group_detail_title, group.getMemberCount()));
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
        groupLogic.getGroupMembers(groupId).observe(this, result -> {
            // The member list is only taken on a SUCCESS with data; errors here are not reported.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                updateMembers(result.data);
            }
        });
    }

    private void updateMembers(List<GroupMember> members) {
        // Owner first, then managers, then the rest in joining order.
        List<GroupMember> sorted = new ArrayList<>(members);
        // Collections.sort is stable, so members of equal rank keep their input order. Example:
        // ranks 2, 0, 1, 2 become the owner, the manager, then the two plain members in their
        // original order.
        Collections.sort(sorted, (a, b) -> rank(a) - rank(b));
        // The adapter gets the sorted copy, so the list delivered to the observer is not
        // reordered.
        adapter.members = sorted;
        adapter.notifyDataSetChanged();
        // The unsorted list is scanned for the current user; if they are not in it, myRole keeps
        // its previous value.
        for (GroupMember member : members) {
            if (member.getUserId().equals(myId)) {
                myRole = member.getMemberRole();
                ((TextView) findViewById(R.id.my_group_nickname_tv)).setText(member.getDisplayName());
            }
        }
        // Owners and managers both count as able to manage.
        boolean canManage = myRole != GroupMember.Role.MEMBER;
        findViewById(R.id.manage_ll).setVisibility(canManage ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.quit_btn)).setText(myRole == GroupMember.Role.OWNER ? R.string.group_dismiss : R.string.group_quit);
    }

    private static int rank(GroupMember member) {
        // Owner maps to 0, manager to 1 and anything else to 2, and smaller values sort first.
        return member.getMemberRole() == GroupMember.Role.OWNER ? 0 : member.getMemberRole() == GroupMember.Role.MANAGEMENT ? 1 : 2;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_member_rl) {
            // The ids of current members are passed under list_can_not_check_id_list; the ids
            // picked come back in onActivityResult.
            ArrayList<String> memberIds = new ArrayList<>();
            for (GroupMember member : adapter.members) {
                memberIds.add(member.getUserId());
            }
            Intent intent = new Intent(this, SelectFriendCreateGroupActivity.class);
            intent.putStringArrayListExtra("list_can_not_check_id_list", memberIds);
            startActivityForResult(intent, REQUEST_ADD_MEMBER);
        } else if (id == R.id.group_name_rl) {
            rename();
        } else if (id == R.id.group_qr_code_rl) {
            Intent intent = new Intent(this, MyGroupQrCodeActivity.class);
            intent.putExtra("target_id", groupId);
            intent.putExtra("from_id", myId);
            startActivity(intent);
        } else if (id == R.id.my_group_nickname_rl) {
            Intent intent = new Intent(this, GroupUserDetailActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("target_id", myId);
            startActivity(intent);
        } else if (id == R.id.group_notice_rl) {
            startActivity(new Intent(this, GroupNoticeListActivity.class));
        } else if (id == R.id.exited_member_rl) {
            showExitedMembers();
        } else if (id == R.id.clear_all_rl) {
            // Clearing everyone's messages runs only after confirmation and then gets the default
            // success handling, a toast and a refresh.
            confirm(getString(R.string.group_clear_all_confirm), () -> run(groupLogic.clearGroupMessages(groupId)));
        } else if (id == R.id.quit_btn) {
            // The role is read at click time: the owner dismisses the group and anyone else quits
            // it.
            boolean owner = myRole == GroupMember.Role.OWNER;
            confirm(getString(owner ? R.string.group_dismiss_confirm : R.string.group_quit_confirm), () ->
                    run(owner ? groupLogic.dismissGroup(groupId) : groupLogic.quitGroup(groupId), () -> {
                        // After leaving or dismissing, the local conversation is cleared and
                        // MainActivity is brought forward with CLEAR_TOP and SINGLE_TOP, which
                        // removes the activities above it; finish closes this one as well.
                        RongManager.getInstance().clearConversationAndMessage(groupId, Conversation.ConversationType.GROUP);
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Members are only added for an OK result that carries a non-empty id_list.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK && data != null) {
            ArrayList<String> idList = data.getStringArrayListExtra("id_list");
            if (idList != null && !idList.isEmpty()) {
                run(groupLogic.addGroupMembers(groupId, idList));
            }
        }
    }

    private void rename() {
        EditText nameEt = new EditText(this);
        // The field is prefilled with the current name, or left empty if group info has not
        // loaded.
        nameEt.setText(group != null ? group.getName() : "");
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.group_rename_title)
                .setView(nameEt)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                    String name = nameEt.getText().toString().trim();
                    // An empty name is rejected before any call is made.
                    if (name.isEmpty()) {
                        showToast(R.string.group_rename_empty);
                    } else {
                        run(groupLogic.renameGroup(groupId, name));
                    }
                })
                .show();
    }

    private void showExitedMembers() {
        groupLogic.getExitedMembers(groupId).observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                StringBuilder text = new StringBuilder();
                if (result.data != null) {
                    for (GroupExitedMemberInfo info : result.data) {
                        // A quit reason equal to QUIT_KICKED gives the kicked line with the
                        // operator's name; any other reason gives the self-quit line.
                        text.append(info.getQuitReason() == GroupLogic.QUIT_KICKED
                                ? getString(R.string.group_exited_kicked, info.getQuitNickname(), info.getOperatorName())
                                : getString(R.string.group_exited_self, info.getQuitNickname())).append('\n');
                    }
                }
                // Every entry ends with a newline, which trim removes from the last one; with no
                // entries the "none" text is shown.
                new AlertDialog(text.length() == 0 ? getString(R.string.group_exited_none) : text.toString().trim())
                        .show(getSupportFragmentManager(), null);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }

    /**
     * A member's row: their profile, and what my role allows on them.
     */
    private void onMemberClick(GroupMember member) {
        // Viewing the profile is always the first action; the others depend on both roles.
        List<Integer> actions = new ArrayList<>();
        actions.add(R.string.group_member_info);
        boolean other = !member.getUserId().equals(myId);
        if (other && member.getMemberRole() != GroupMember.Role.OWNER
                && (myRole == GroupMember.Role.OWNER || (myRole == GroupMember.Role.MANAGEMENT && member.getMemberRole() == GroupMember.Role.MEMBER))) {
            actions.add(R.string.group_member_kick);
        }
        // Only the owner, acting on someone else, gets the manager toggle and the transfer action.
        if (other && myRole == GroupMember.Role.OWNER) {
            actions.add(member.getMemberRole() == GroupMember.Role.MANAGEMENT ? R.string.group_member_remove_manager : R.string.group_member_set_manager);
            actions.add(R.string.group_member_transfer);
        }
        // When viewing the profile is the only action, it opens directly with no dialog.
        if (actions.size() == 1) {
            openMemberInfo(member);
            return;
        }
        // The actions as a plain list of rows, each closing the dialog and doing its part.
        LinearLayout menuLl = new LinearLayout(this);
        menuLl.setOrientation(LinearLayout.VERTICAL);
        // The dialog is created before the rows so that each row's listener can dismiss it.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle(member.getDisplayName())
                .setView(menuLl)
                .create();
        // Kick and the manager calls take a list, so the single target is wrapped in a one-item
        // list.
        List<String> ids = Collections.singletonList(member.getUserId());
        for (int action : actions) {
            TextView itemTv = new TextView(this);
            itemTv.setText(action);
            itemTv.setTextSize(16);
            itemTv.setPadding(48, 36, 48, 36);
            itemTv.setOnClickListener(v -> {
                dialog.dismiss();
                if (action == R.string.group_member_info) {
                    openMemberInfo(member);
                } else if (action == R.string.group_member_kick) {
                    run(groupLogic.kickGroupMembers(groupId, ids));
                } else if (action == R.string.group_member_set_manager) {
                    run(groupLogic.setManager(groupId, ids));
                } else if (action == R.string.group_member_remove_manager) {
                    run(groupLogic.removeManager(groupId, ids));
                } else {
                    run(groupLogic.transferGroup(groupId, member.getUserId()));
                }
            });
            menuLl.addView(itemTv);
        }
        dialog.show();
    }

    private void openMemberInfo(GroupMember member) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("target_id", member.getUserId());
        intent.putExtra("group_id", groupId);
        // The group name is null when group info has not loaded yet.
        intent.putExtra("group_name", group != null ? group.getName() : null);
        startActivity(intent);
    }

    /**
     * onYes runs only on the yes button; the no button does nothing.
     */
    private void confirm(String message, Runnable onYes) {
        ConfirmDialog dialog = new ConfirmDialog(message);
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                onYes.run();
            }

            @Override
            public void onButtonNoClick(View view) {

            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The default success handling is a toast followed by a refresh of group info and members.
     */
    private void run(LiveData<DataLoadResult<Void>> call) {
        run(call, () -> {
            showToast(R.string.group_operation_success);
            refresh();
        });
    }

    /**
     * Runs a change with the loading dialog up; onSuccess follows a success, the server's message
     * an error.
     */
    private void run(LiveData<DataLoadResult<Void>> call, Runnable onSuccess) {
        // Each call's LiveData is observed with this activity as its owner. Statuses other than
        // SUCCESS or ERROR keep the loading dialog up.
        showLoadingDialog("");
        call.observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                onSuccess.run();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }

    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced as a whole by updateMembers. It is empty until the first load, so adding
         * members before then passes an empty exclusion list.
         */
        private List<GroupMember> members = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; the
            // row's views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_member, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GroupMember member = members.get(position);
            View item = holder.itemView;
            ImageLoaderUtils.displayUserPortraitImage(member.getPortraitUri(), (ImageView) item.findViewById(R.id.member_portrait_iv));
            ((TextView) item.findViewById(R.id.member_name_tv)).setText(member.getDisplayName());
            GroupMember.Role role = member.getMemberRole();
            ((TextView) item.findViewById(R.id.member_role_tv)).setText(role == GroupMember.Role.OWNER ? getString(R.string.group_role_owner)
                    : role == GroupMember.Role.MANAGEMENT ? getString(R.string.group_role_manager) : "");
            // The listener keeps the member bound to this row at bind time.
            item.setOnClickListener(v -> onMemberClick(member));
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
