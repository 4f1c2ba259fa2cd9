package cn.talreren.shop.window.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import cn.talreren.shop.R;
import cn.talreren.shop.window.widget.CommonTabLayout;
import cn.talreren.shop.window.widget.entity.CommonTabEntity;

/**
 * The main screen: the tab bar (conversations, contacts, mall, me) over the selected tab's
 * fragment. Each tab's fragment is made when the tab is first selected.
 */
public class MainActivity extends BaseActivity {
    private static final int TAB_CONVERSATION = 0;
    private static final int TAB_CONTACTS = 1;
    private static final int TAB_MALL = 2;
    private static final int TAB_ME = 3;
    private static final String TAB_TAG = "main_tab_";

    private CommonTabLayout tabLayout;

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
    }

    private void showTab(int tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(TAB_TAG)) {
                transaction.hide(fragment);
            }
        }
        Fragment tab = fm.findFragmentByTag(TAB_TAG + tabId);
        if (tab != null) {
            transaction.show(tab);
        } else {
            tab = createTabFragment(tabId);
            if (tab != null) {
                transaction.add(R.id.main_container_fl, tab, TAB_TAG + tabId);
            }
        }
        transaction.commit();
    }

    private Fragment createTabFragment(int tabId) {
        switch (tabId) {
            default:
                return null;
        }
    }
}
