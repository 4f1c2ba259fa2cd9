/*
 * Embeds the library's conversation list in container_fl under a title bar that has a search entry
 * and a "more" popup. Popup choices start pickers for a result, a single friend or a set of group
 * members, which are told apart by request code in onActivityResult. A chosen chat target is
 * handed to MainViewModel.startPrivateChat. Each FriendShipInfo the getPrivateChatLiveData
 * observer receives opens a private conversation. Chosen member ids are passed on to
 * CreateGroupActivity as "id_list".
 */
package cn.talreren.shop.window.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.window.activity.CreateGroupActivity;
import cn.talreren.shop.window.activity.SearchActivity;
import cn.talreren.shop.window.activity.SelectCreateGroupActivity;
import cn.talreren.shop.window.activity.SelectSingleFriendActivity;
import cn.talreren.shop.window.dialog.TabMorePopupDialog;
import cn.talreren.shop.window.vm.MainViewModel;

import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class TabConversationListFragment extends BaseFragment implements TabMorePopupDialog.OnPopWindowItemClickListener {

    /**
     * These request codes are matched in onActivityResult to tell which picker returned.
     */
    private static final int REQUEST_START_CHAT = 0;
    private static final int REQUEST_START_GROUP = 1;
    private ImageButton moreBtn;
    private LinearLayout searchLl;
    private FrameLayout containerFl;

    /**
     * This fragment is passed as the owner, so the view model is scoped to this fragment rather
     * than to the hosting activity.
     */
    public MainViewModel mainViewModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_conversation_list;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        moreBtn = findView(R.id.more_btn, true);
        searchLl = findView(R.id.search_ll, true);
        containerFl = findView(R.id.container_fl);

        // The library conversation list is placed into container_fl; after recreation the
        // child FragmentManager restores it by itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container_fl, new ConversationListFragment()).commit();
        }
    }

    @Override
    protected void onInitViewModel() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        mainViewModel.getPrivateChatLiveData().observe(this, new Observer<FriendShipInfo>() {
            @Override
            public void onChanged(FriendShipInfo info) {
                Bundle bundle = new Bundle();
                // The title is the display name, or the user's nickname when the display name is
                // empty.
                bundle.putString("title", TextUtils.isEmpty(info.getDisplayName()) ? info.getUser().getNickname() : info.getDisplayName());
                RouteUtils.routeToConversationActivity(getActivity(), Conversation.ConversationType.PRIVATE, info.getUser().getId(), bundle);
            }
        });
    }

    @Override
    protected void onClick(View view, int viewId) {
        if (viewId == R.id.more_btn) {
            // The popup is anchored to moreBtn and shifted left by getXOffset so that it lines up
            // with the button.
            new TabMorePopupDialog(getActivity(), this).showPopupWindow(moreBtn, 0.8f, -getXOffset(), 0);
        } else if (viewId == R.id.search_ll) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    /**
     * The offset is the popup width in pixels minus the button's width. For example, a 120px popup
     * and a 48px button give 72, which is passed as -72.
     */
    private int getXOffset() {
        return (int) (getResources().getDimension(R.dimen.title_popup_width) - moreBtn.getWidth());
    }

    @Override
    public void onStartChatClick() {
        startActivityForResult(new Intent(getActivity(), SelectSingleFriendActivity.class), REQUEST_START_CHAT);
    }

    @Override
    public void onCreateGroupClick() {
        startActivityForResult(new Intent(getActivity(), SelectCreateGroupActivity.class), REQUEST_START_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; for RESULT_OK the data intent is assumed to be non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_START_CHAT:
                    // The single-friend picker returns the chosen id under "target_id".
                    String targetId = data.getStringExtra("target_id");
                    mainViewModel.startPrivateChat(targetId);
                    break;

                case REQUEST_START_GROUP:
                    // The member ids are forwarded to the group creation screen as they came,
                    // under the same "id_list" key.
                    ArrayList<String> idList = data.getStringArrayListExtra("id_list");
                    Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                    intent.putExtra("id_list", idList);
                    startActivity(intent);
                    break;
            }
        }
    }
}
