/*
 * Hosts MeReceivedRedPacketFragment and MeSendRedPacketFragment as two tabs under a header with
 * the current user's portrait and name. Tab clicks go through controlBottomView, which restyles
 * both tab labels and then calls showFragment. showFragment creates the fragments lazily, adds
 * them to one container and shows only the selected one while hiding the other. The fragments
 * array and currentFragmentIndex are the shared state, with the array slots numbered by
 * FRAGMENT_RECEIVED and FRAGMENT_SEND.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.fragments.MeReceivedRedPacketFragment;
import cn.talreren.shop.plugin.redpacket.activities.fragments.MeSendRedPacketFragment;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.BaseActivity;

import io.rong.imkit.utils.StatusBarUtil;

public class RedPacketDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RedPacketDetailActivity";

    private static final int FRAGMENT_RECEIVED = 0;
    private static final int FRAGMENT_SEND = 1;

    /**
     * Slots are filled on the first showFragment call; the length of two must match the two index
     * constants, since createFragment returns null for any other index.
     */
    private Fragment[] fragments = new Fragment[2];
    private int currentFragmentIndex = FRAGMENT_RECEIVED;

    private TextView receivedTv;
    private TextView sendTv;

    private String currentUserId;
    private String currentUserName;
    private String currentUserIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_my_redpicket_detail);

        initStatusBar();

        currentUserId = ImCurrentUserUtil.getUserId();
        currentUserName = ImCurrentUserUtil.getName();
        currentUserIcon = ImCurrentUserUtil.getUserIcon();

        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.rp_red));
    }

    private void initView(){
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("红包明细");
        findViewById(R.id.left_back_iv).setOnClickListener(this);

        // Without an icon the portrait view keeps whatever the layout gives it.
        if (MyUtils.isNotEmpty(currentUserIcon)) {
            ImageView portraitIv = findViewById(R.id.portrait_iv);
            ImageLoaderUtils.displayUserDescritpionImage(currentUserIcon,portraitIv);
        }


        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(currentUserName);


        receivedTv = findViewById(R.id.received_tv);
        sendTv = findViewById(R.id.send_tv);

        receivedTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);

        // This first call, with the default received tab, is what creates and adds both fragments,
        // so the screen opens on the received tab.
        controlBottomView(currentFragmentIndex);
    }

    private void initViewModel() {

    }

    /**
     * One tab label gets the selection drawable and the other is made transparent; an index other
     * than the two constants changes no background but is still passed on and stored.
     */
    private void controlBottomView(int index) {
        switch (index) {
            case FRAGMENT_RECEIVED :
                // 显示收到红包栏的Fragment
                receivedTv.setBackgroundResource(R.drawable.rp_my_redpicket_select);
                sendTv.setBackgroundColor(getResources().getColor(R.color.transparent));

                break;
            case FRAGMENT_SEND :
                // 显示发出红包栏的Fragment
                sendTv.setBackgroundResource(R.drawable.rp_my_redpicket_select);
                receivedTv.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }

        showFragment(index);
        currentFragmentIndex = index;
    }

    /**
     * All adds, shows and hides go into one transaction so both fragments change visibility
     * together. Each slot is filled only once, so later calls just toggle visibility; the isAdded
     * check keeps a fragment that createFragment found already attached from being added a second
     * time.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < fragments.length; i ++) {
            Fragment fragment = fragments[i];

            if (fragment == null) {
                fragment = createFragment(i);
                fragments[i] = fragment;

                if (fragment != null && !fragment.isAdded()) {
                    transaction.add(R.id.container_fl, fragment, fragment.getClass().getCanonicalName());
                }
            }

            if (index == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }

        }

        // commit schedules the transaction, so the fragment switch takes effect after this method
        // returns rather than inside it.
        transaction.commit();
    }

    /**
     * Looking up by the canonical class name, the same tag showFragment adds under, lets fragments
     * that the FragmentManager restored after the activity was recreated be reused instead of
     * duplicated in the container.
     */
    private Fragment createFragment(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = null;

        // Any index other than FRAGMENT_RECEIVED and FRAGMENT_SEND returns null.
        if (index == FRAGMENT_RECEIVED) {
            fragment = fragmentManager.findFragmentByTag(MeReceivedRedPacketFragment.class.getCanonicalName());

            if (fragment == null) {
                fragment = new MeReceivedRedPacketFragment();
            }
        } else if (index == FRAGMENT_SEND) {
            fragment = fragmentManager.findFragmentByTag(MeSendRedPacketFragment.class.getCanonicalName());

            if (fragment == null) {
                fragment = new MeSendRedPacketFragment();
            }
        }

        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv :
                finish();
                break;

            case R.id.received_tv :
                // 点击收到红包
                controlBottomView(FRAGMENT_RECEIVED);

                break;

            case R.id.send_tv :
                // 点击发出红包
                controlBottomView(FRAGMENT_SEND);


                break;
        }
    }
}
