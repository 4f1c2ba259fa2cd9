/*
 * Shows the current user's transfer history as two tabs, received and sent, each a fragment inside
 * container_fl. Tapping a tab header calls controlBottomView, which highlights that header, clears
 * the other and shows the matching fragment while hiding the other. The first showFragment call
 * creates both fragments and caches them in the fragments array. createFragment first looks them
 * up by their canonical class-name tag, so instances the FragmentManager already holds are reused
 * instead of duplicated.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.fragments.TransferIncomeFragment;
import cn.talreren.shop.plugin.redpacket.activities.fragments.TransferOutFragment;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.window.activity.BaseActivity;

import io.rong.imkit.utils.StatusBarUtil;

public class TransferDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TransferDetailActivity";

    private TextView receivedTv, sendTv;

    /**
     * The slot index equals the tab constant, FRAGMENT_RECEIVED at 0 and FRAGMENT_SEND at 1.
     */
    private Fragment[] fragments = new Fragment[2];
    private static final int FRAGMENT_RECEIVED = 0;
    private static final int FRAGMENT_SEND = 1;
    private int currentFragmentIndex = FRAGMENT_RECEIVED;

    private String currentUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_my_transfer_detail);

        initStatusBar();

        this.currentUserId = ImCurrentUserUtil.getUserId();

        initView();
        initViewModel();
    }

    private void initStatusBar() {
        // Makes the root view fit the system windows and sets a white status bar before the layout
        // is used.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView() {

        TextView titleTv = this.findViewById(R.id.title_tv);
        titleTv.setText("转账明细");

        findViewById(R.id.left_back_iv).setOnClickListener(this);

        receivedTv = this.findViewById(R.id.received_tv);
        sendTv = this.findViewById(R.id.send_tv);

        receivedTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);

        // The screen opens on the received tab.
        controlBottomView(currentFragmentIndex);
    }

    private void initViewModel() {
    }

    /**
     * 底部
     */
    private void controlBottomView(int index) {
        // An index other than the two constants leaves both backgrounds as they are but still
        // reaches showFragment, which then hides both fragments.
        switch (index) {
            //已领取
            case FRAGMENT_RECEIVED:
                receivedTv.setBackgroundResource(R.drawable.rp_my_redpicket_select);
                sendTv.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            //已发出
            case FRAGMENT_SEND:
                sendTv.setBackgroundResource(R.drawable.rp_my_redpicket_select);
                receivedTv.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;

            default:
                break;
        }

        //展示fragment
        showFragment(index);

        // Recorded only after the fragment switch has been queued.
        currentFragmentIndex = index;
    }

    private void showFragment(int showIndex) {
        //切换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any slot still null is filled here and added with the canonical class name as its tag,
        // the same tag createFragment searches. The isAdded check keeps a fragment the manager
        // already holds from being added a second time.
        for (int i = 0; i < this.fragments.length; i++) {
            Fragment fragment = this.fragments[i];
            if (fragment == null) {
                fragment = createFragment(i);
                fragments[i] = fragment;
                if (fragment != null && !fragment.isAdded()) {
                    transaction.add(R.id.container_fl, fragment, fragment.getClass().getCanonicalName());
                }
            }
            // Exactly the chosen slot is shown and the other is hidden, never removed, so each tab
            // keeps its fragment and state while switching.
            if (showIndex == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // commit schedules the transaction, so the add, show and hide steps take effect after this
        // method returns.
        transaction.commit();
    }

    /**
     * This reuses a fragment the manager already holds under the class-name tag, and creates one
     * only if none is found. Indexes other than FRAGMENT_RECEIVED and FRAGMENT_SEND return null.
     */
    private Fragment createFragment(int fragIndex) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        if (fragIndex == FRAGMENT_RECEIVED) {
            fragment = fragmentManager.findFragmentByTag(TransferIncomeFragment.class.getCanonicalName());
            if (fragment == null) {
                fragment = new TransferIncomeFragment();
            }
        } else if (fragIndex == FRAGMENT_SEND) {
            fragment = fragmentManager.findFragmentByTag(TransferOutFragment.class.getCanonicalName());
            if (fragment == null) {
                fragment = new TransferOutFragment();
            }
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected runs controlBottomView again and reapplies the
        // same highlight and fragment.
        switch (v.getId()) {
            case R.id.left_back_iv:
                this.finish();
                break;
            case R.id.received_tv:
                controlBottomView(FRAGMENT_RECEIVED);
                break;
            case R.id.send_tv:
                controlBottomView(FRAGMENT_SEND);
                break;

            default:
                break;
        }
    }
}
