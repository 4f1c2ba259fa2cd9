/*
 * Builds the four-tab bar and switches fragments in main_container_fl through showTab. showTab
 * hides every tab fragment and then shows or adds the chosen one under TAB_TAG plus its id. Badges
 * come from the IM unread count for private, group and system conversations and from
 * MainViewModel's new-friend count. The kicked-offline flag from RongManager triggers sign-out and
 * the login screen. The unread observer is registered in onCreate and removed in onDestroy.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import cn.talreren.shop.R;
import cn.talreren.shop.js.JsApi;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.activity.fragment.TabContactsFragment;
import cn.talreren.shop.window.activity.fragment.TabConversationListFragment;
import cn.talreren.shop.window.activity.fragment.TabGoodsDWebViewFragment;
import cn.talreren.shop.window.activity.fragment.TabMeFragment;
import cn.talreren.shop.window.vm.MainViewModel;
import cn.talreren.shop.window.vm.MyInfoViewModel;
import cn.talreren.shop.window.widget.CommonTabItemView;
import cn.talreren.shop.window.widget.CommonTabLayout;
import cn.talreren.shop.window.widget.entity.CommonTabEntity;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.model.Conversation;

/**
 * The main screen: the tab bar (conversations, contacts, mall, me) over the selected tab's
 * fragment. Each tab's fragment is made when the tab is first selected. The conversation tab
 * shows the unread count and the contacts tab the new friend requests; being signed in on
 * another device signs out here.
 */
public class MainActivity extends BaseActivity {
    /**
     * Each id serves as the tab entity id, the id showNum passes to getTabView, and the suffix of
     * the fragment tag; for example, TAB_MALL gives "main_tab_2".
     */
    private static final int TAB_CONVERSATION = 0;
    private static final int TAB_CONTACTS = 1;
    private static final int TAB_MALL = 2;
    private static final int TAB_ME = 3;
    /**
     * Only fragments whose tag starts with this prefix are hidden by showTab, so other fragments
     * in the manager are left alone.
     */
    private static final String TAB_TAG = "main_tab_";

    /**
     * Public, so code holding this activity can reach the same activity-scoped view model.
     */
    public MainViewModel mainViewModel;
    private CommonTabLayout tabLayout;
    /**
     * Kept in a field so the very same observer instance can be removed in onDestroy.
     */
    private final UnReadMessageManager.IUnReadMessageObserver unReadObserver = count -> showNum(TAB_CONVERSATION, count);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.main_tab_ctl);
        ArrayList<CommonTabEntity> tabs = new ArrayList<>();
        tabs.add(new CommonTabEntity(TAB_CONVERSATION, getString(R.string.main_tab_conversation), R.drawable.tab_icon_selector));
        tabs.add(new CommonTabEntity(TAB_CONTACTS, getString(R.string.main_tab_contacts), R.drawable.tab_icon_selector));
        tabs.add(new CommonTabEntity(TAB_MALL, getString(R.string.main_tab_mall), R.drawable.tab_icon_selector));
        tabs.add(new CommonTabEntity(TAB_ME, getString(R.string.main_tab_me), R.drawable.tab_icon_selector));
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener((view, entity) -> showTab(entity.id));
        tabLayout.setSelected(TAB_CONVERSATION);

        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mainViewModel.getNewFriendNum().observe(this, num -> showNum(TAB_CONTACTS, num));
        RongManager.getInstance().addUnReadMessageCountChangedObserver(unReadObserver, new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM});
        RongManager.getInstance().getKickedOffline().observe(this, kicked -> {
            // kicked is checked for null before unboxing. The flag is reset first so the same true
            // value is not acted on again.
            if (kicked != null && kicked) {
                RongManager.getInstance().resetKickedOfflineState();
                ViewModelProviders.of(this).get(MyInfoViewModel.class).logout();
                sendLogoutBroadcast();
                // The extra tells LoginActivity that the sign-out came from another device signing
                // in.
                startActivity(new Intent(this, LoginActivity.class).putExtra("is_kicked_by_other_user", true));
            }
        });
    }

    private void showNum(int tabId, Integer num) {
        CommonTabItemView tabView = tabLayout.getTabView(tabId);
        if (num != null && num > 0) {
            // For example, 7 shows "7" and 150 shows "99+"; null, zero or a negative count hides
            // the badge.
            tabView.setNum(num > 99 ? "99+" : String.valueOf(num));
            tabView.setNumVisibility(View.VISIBLE);
        } else {
            tabView.setNumVisibility(View.GONE);
        }
    }

    private void showTab(int tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every tab fragment is hidden first, so at most one tab is visible after the commit.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(TAB_TAG)) {
                transaction.hide(fragment);
            }
        }
        Fragment tab = fm.findFragmentByTag(TAB_TAG + tabId);
        // An existing fragment is only shown, which keeps its state; a new one is added under its
        // tag so later lookups find it.
        if (tab != null) {
            transaction.show(tab);
        } else {
            tab = createTabFragment(tabId);
            // An unknown id adds nothing, leaving all tabs hidden.
            if (tab != null) {
                transaction.add(R.id.main_container_fl, tab, TAB_TAG + tabId);
            }
        }
        transaction.commit();
    }

    private Fragment createTabFragment(int tabId) {
        switch (tabId) {
            case TAB_CONVERSATION:
                return new TabConversationListFragment();
            case TAB_CONTACTS:
                return new TabContactsFragment();
            case TAB_MALL:
                return new TabGoodsDWebViewFragment();
            case TAB_ME:
                return new TabMeFragment();
            default:
                return null;
        }
    }

    /**
     * The mall page's JsApi starts real-name auth and card binding on this activity: their results
     * go on to the mall tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment mall = getSupportFragmentManager().findFragmentByTag(TAB_TAG + TAB_MALL);
        // Other request codes, or a mall tab that was never opened, are not forwarded.
        if (mall != null && (requestCode == JsApi.REQUEST_REAL_NAME_AUTH || requestCode == JsApi.REQUEST_BIND_BANKCARD)) {
            mall.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the unread count no longer reaches this activity's tab
        // bar after it is destroyed.
        RongManager.getInstance().removeUnReadMessageCountChangedObserver(unReadObserver);
        super.onDestroy();
    }
}
