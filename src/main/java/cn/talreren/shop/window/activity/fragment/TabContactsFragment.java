/*
 * Shows the contacts tab as a side-bar recycler list fed by TabContactsViewModel, and routes taps
 * on function rows and friend rows to different screens. onInitViewModel subscribes to the contact
 * list and to the friendship load result, then calls loadFriendShip. Each list update goes into
 * the adapter and is followed by repostAllFriendInfoResult. Results that arrive through
 * getLoadAllFriendInfoResult drive updateUnreadNum, which counts pending friend requests. That
 * count goes to the view model, which returns the row position to redraw, and to MainActivity's
 * view model.
 */
package cn.talreren.shop.window.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.activity.AddFriendActivity;
import cn.talreren.shop.window.activity.FriendDetailActivity;
import cn.talreren.shop.window.activity.GroupListActivity;
import cn.talreren.shop.window.activity.MainActivity;
import cn.talreren.shop.window.activity.NewFriendActivity;
import cn.talreren.shop.window.activity.SearchActivity;
import cn.talreren.shop.window.adapter.ContactsRecyclerViewAdapter;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;
import cn.talreren.shop.window.vm.TabContactsViewModel;
import cn.talreren.shop.window.widget.RecyclerViewSideBarLayout;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class TabContactsFragment extends BaseFragment {

    private LinearLayout searchLl;
    private ImageButton moreBtn;
    private RecyclerViewSideBarLayout contactsRsl;
    private TabContactsViewModel tabContactsViewModel;
    private ContactsRecyclerViewAdapter adapter;

    private MainActivity mainActivity;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_contacts;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        contactsRsl = findView(R.id.contacts_rsl);
        searchLl = findView(R.id.search_ll, true);
        moreBtn = findView(R.id.more_btn, true);
        adapter = new ContactsRecyclerViewAdapter(false);
        contactsRsl.setAdapter(adapter);
        // Rows are dispatched by their type: FUN rows go to funItemClick, FRIEND rows go to
        // friendItemClick, and rows of any other type are ignored.
        adapter.setOnItemClickListener(new ContactsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, ContactsRecyclerViewInfo info) {
                ContactsRecyclerViewInfo.Type type = info.getType();
                switch (type) {
                    case FUN:
                        funItemClick(info);
                        break;
                    case FRIEND:
                        friendItemClick(info);
                        break;
                    default:
                        break;

                }
            }
        });
        adapter.setOnItemLongClickListener(new ContactsRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position, ContactsRecyclerViewInfo info) {
                // The long press is reported as handled only for friend rows; nothing further is
                // done with it here.
                if (info.getType() == ContactsRecyclerViewInfo.Type.FRIEND) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onInitViewModel() {
        tabContactsViewModel = ViewModelProviders.of(this).get(TabContactsViewModel.class);

        tabContactsViewModel.getRefreshItem().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {

            }
        });

        tabContactsViewModel.getContactsLiveData().observe(this, new Observer<List<ContactsRecyclerViewInfo>>() {
            @Override
            public void onChanged(List<ContactsRecyclerViewInfo> list) {
                // The list may arrive when no adapter exists, so the update and the repost are
                // skipped in that case.
                if (adapter != null) {
                    adapter.updateAndNotify(list);
                    tabContactsViewModel.repostAllFriendInfoResult();
                }
            }
        });

        tabContactsViewModel.getLoadAllFriendInfoResult().observe(this, new Observer<DataLoadResult<List<FriendShipInfo>>>() {
            @Override
            public void onChanged(DataLoadResult<List<FriendShipInfo>> result) {
                // Only a successful, non-empty result updates the count, so a failed or empty load
                // leaves the badge and the row as they were.
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null && result.data.size() > 0) {
                    updateUnreadNum(result.data);
                }
            }
        });

        tabContactsViewModel.loadFriendShip();
    }

    @Override
    protected void onClick(View view, int viewId) {
        if (viewId == R.id.more_btn) {
            addFriend();
        } else if (viewId == R.id.search_ll) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    /**
     * The parameter is List<?> so it can take either plain FriendShipInfo entries or
     * ContactsRecyclerViewInfo rows that wrap one; any other element is skipped. For example,
     * three friendships where two have status RECEIVE_REQUEST give newFunNum 2.
     */
    private void updateUnreadNum(List<?> data) {
        int newFunNum = 0;
        for (Object obj : data) {
            FriendShipInfo info = null;
            if (obj instanceof FriendShipInfo) {
                info = (FriendShipInfo) obj;
            } else if (obj instanceof ContactsRecyclerViewInfo) {
                ContactsRecyclerViewInfo contact = (ContactsRecyclerViewInfo) obj;
                if (contact.getData() instanceof FriendShipInfo) {
                    info = (FriendShipInfo) contact.getData();
                }
            }
            if (info != null) {
                if (info.getStatus() == FriendStatus.RECEIVE_REQUEST.getStatusCode()) {
                    newFunNum++;
                }
            }
        }
        // Id "1" is the same row that funItemClick opens NewFriendActivity for. The unread flag is
        // true only when at least one request is pending, and the call returns the position that
        // gets redrawn below.
        int position = 0;
        if (newFunNum > 0) {
            position = tabContactsViewModel.setFunShowUnread("1", newFunNum, true);
        } else {
            position = tabContactsViewModel.setFunShowUnread("1", newFunNum, false);
        }
        // The host activity is looked up once and cached; the cast assumes this fragment lives in
        // MainActivity.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }

        // The count is forwarded to MainActivity's view model as well as to this tab's own row.
        mainActivity.mainViewModel.setNewFriendNum(newFunNum);
        // Only the single row at the returned position is redrawn, not the whole list.
        adapter.notifyItemChanged(position);
    }

    private void funItemClick(ContactsRecyclerViewInfo info) {
        // Id "1" opens the new-friends screen and "2" opens the group list; any other id does
        // nothing.
        switch (info.getId()) {
            case "1"://"新的朋友"
                startActivity(new Intent(getActivity(), NewFriendActivity.class));
                break;
            case "2"://"群组"
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;
        }
    }

    private void friendItemClick(ContactsRecyclerViewInfo info) {
        // The cast assumes every FRIEND row carries a FriendShipInfo as its data.
        FriendShipInfo friendShipInfo = (FriendShipInfo) info.getData();
        // An entry for the logged-in user opens a private conversation with that user's own id. It
        // uses the display name as the title, or the nickname when the display name is empty. Any
        // other friend opens FriendDetailActivity with the id under "target_id".
        if (friendShipInfo.getUser().getId().equals(RongManager.getInstance().getCurrentUserId())) {
            String title = null;
            if (TextUtils.isEmpty(friendShipInfo.getDisplayName())) {
                title = friendShipInfo.getUser().getNickname();
            } else {
                title = friendShipInfo.getDisplayName();
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            RouteUtils.routeToConversationActivity(getContext(), Conversation.ConversationType.PRIVATE, friendShipInfo.getUser().getId(), bundle);
        } else {
            Intent intent = new Intent(getContext(), FriendDetailActivity.class);
            intent.putExtra("target_id", friendShipInfo.getUser().getId());
            startActivity(intent);
        }
    }

    private void addFriend() {
        startActivity(new Intent(getActivity(), AddFriendActivity.class));
    }
}
