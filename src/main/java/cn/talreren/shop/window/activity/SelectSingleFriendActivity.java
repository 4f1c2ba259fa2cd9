/*
 * Lets the user pick one friend and returns their id as target_id with RESULT_OK.
 * TabContactsViewModel's contacts list is shown without its function entries, and loadFriendShip
 * starts the load after the observer is registered. Tapping a friend row sets the result and
 * finishes the screen.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.window.adapter.ContactsRecyclerViewAdapter;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;
import cn.talreren.shop.window.vm.TabContactsViewModel;
import cn.talreren.shop.window.widget.RecyclerViewSideBarLayout;

/**
 * 选择一位好友（发起单聊）。结果 RESULT_OK，extra：target_id 好友 id
 */
public class SelectSingleFriendActivity extends TitleBarActivity {
    private ContactsRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_friend_title);
        setContentView(R.layout.activity_select_single_friend);
        getRightBtn().setVisibility(View.GONE);
        RecyclerViewSideBarLayout friendRsl = findViewById(R.id.select_friend_rsl);
        adapter = new ContactsRecyclerViewAdapter();
        friendRsl.setAdapter(adapter);
        // Only friend rows return a result; any other row type in the list is ignored when tapped.
        adapter.setOnItemClickListener((view, position, info) -> {
            if (info.getType() == ContactsRecyclerViewInfo.Type.FRIEND) {
                Intent intent = new Intent();
                intent.putExtra("target_id", ((FriendShipInfo) info.getData()).getUser().getId());
                // The result intent carries nothing but the friend's id.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TabContactsViewModel tabContactsViewModel = ViewModelProviders.of(this).get(TabContactsViewModel.class);
        // The contacts list without the function entries (new friends, groups).
        tabContactsViewModel.getContactsLiveData().observe(this, list -> {
            // A new filtered list is built on each update, so the view model's own list is never
            // changed.
            List<ContactsRecyclerViewInfo> friends = new ArrayList<>();
            for (ContactsRecyclerViewInfo info : list) {
                if (info.getType() != ContactsRecyclerViewInfo.Type.FUN) {
                    friends.add(info);
                }
            }
            adapter.updateAndNotify(friends);
        });
        // Called after the observer is registered, so the first contacts list reaches the adapter.
        tabContactsViewModel.loadFriendShip();
    }
}
