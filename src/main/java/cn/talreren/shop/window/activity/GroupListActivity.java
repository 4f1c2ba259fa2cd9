/*
 * Shows the signed-in user's groups from GroupLogic.getMyGroups in a ContactsRecyclerViewAdapter
 * and opens a group's chat when its row is tapped. Each GroupEntity is wrapped by
 * ContactsRecyclerViewInfo.groupEntityToModel for display, and the click handler unwraps it again
 * to get the id and name that RongIM needs.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.window.adapter.ContactsRecyclerViewAdapter;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 我的群组：点一个群进入群聊。
 */
public class GroupListActivity extends TitleBarActivity {
    private final ContactsRecyclerViewAdapter adapter = new ContactsRecyclerViewAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        setTitle(R.string.group_list_title);
        getRightBtn().setVisibility(View.GONE);
        RecyclerView groupRv = findViewById(R.id.group_list_rv);
        groupRv.setLayoutManager(new LinearLayoutManager(this));
        groupRv.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position, itemData) -> {
            // The cast relies on every row having been built from a GroupEntity in the observer
            // below.
            GroupEntity group = (GroupEntity) itemData.getData();
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, group.getId(), group.getName());
        });
        new GroupLogic(getApplication()).getMyGroups().observe(this, result -> {
            // Any other status leaves the list as it was, and a success with null data is treated
            // the same way.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                List<ContactsRecyclerViewInfo> list = new ArrayList<>();
                for (GroupEntity group : result.data) {
                    list.add(ContactsRecyclerViewInfo.groupEntityToModel(group));
                }
                adapter.updateAndNotify(list);
                // The empty text only reacts to a successful load, so an error keeps whatever was
                // shown before.
                findViewById(R.id.empty_tv).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }
}
