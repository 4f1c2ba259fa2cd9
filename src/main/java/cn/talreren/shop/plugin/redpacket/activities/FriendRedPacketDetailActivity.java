/*
 * Shows the details of a red packet sent between friends: sender, greeting, amount, a status tip
 * and the list of who received how much. onCreate reads the packet id, sender, amount and message
 * from the intent extras and fills the header from local user lookups. It then asks
 * SendFriendRedPacketViewModel for the packet detail. The observed result drives updateView, which
 * picks a header layout from whether the current user is the sender and from the server status,
 * then feeds the receivers to the adapter. The amount and message taken from the intent are
 * replaced once the server detail arrives.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.adapter.RedPacketReceivedDetailAdapter;
import cn.talreren.shop.plugin.redpacket.adapter.model.RedPacketDetailAdapterModel;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.net.model.RedpacketReceiveResultDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendFriendRedPacketViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.StatusBarUtil;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;
import cn.talreren.shop.window.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 好友红包详情 Activity
public class FriendRedPacketDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FriendRedPacketDetailActivity";

    private ImageView leftBackIv;
    private CircleImageView portraitIv;
    private TextView nameTv;
    private TextView msgTv;
    private RelativeLayout moneyRl;
    private RelativeLayout statusTipsRl;
    private TextView statusTipsTv;
    private RecyclerView detailRv;
    private RedPacketReceivedDetailAdapter adapter;

    private TextView moneyTv;
    private TextView moneyTopTv;
    private TextView allMoneyTv;

    private RedPacketInputPayPasswordDialog pwdDialog;

    private SendFriendRedPacketViewModel sendFriendRedPacketViewModel;

    /**
     * Read from the "plugin_red_packet_id" extra. It is -100 when the extra is missing, which
     * onCreate treats as invalid.
     */
    private Integer friendRedPacketId;  // 好友红包 Id
    private String redPacketSender;            // 好友红包发送者
    private String redPacketSenderIcon;
    private String redPacketSenderName;
    private Integer moneyInt;
    private String money;
    private String status;
    private String msg;

    private String currentUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_friend_redpacket_detail);
        initStatusBar();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The -100 defaults mark missing extras. A missing id gives -100, fails the < 0 check
        // below and closes the screen. A missing amount gives -100, which skips the money
        // conversion.
        friendRedPacketId = intent.getIntExtra("plugin_red_packet_id", -100);
        redPacketSender = intent.getStringExtra("plugin_red_packet_sender");
        status = intent.getStringExtra("plugin_red_packet_status");
        moneyInt = intent.getIntExtra("plugin_red_packet_money", -100);
        msg = intent.getStringExtra("plugin_red_packet_msg");

        // The sender must be present because updateView compares it with the current user id to
        // choose between the sender and receiver layouts.
        if (friendRedPacketId < 0 || MyUtils.isEmpty(redPacketSender)) {
            finish();
            return;
        }
        // Only positive amounts are formatted. For 0 or the -100 default, money stays null, and
        // showMoneyView shows nothing until the server detail supplies an amount.
        if (moneyInt > 0) {
            money = RedPacketUtil.fenToYuan(moneyInt);
        }
        redPacketSenderName = ImCurrentUserUtil.getNameById(redPacketSender);
        redPacketSenderIcon = ImCurrentUserUtil.getUserIconById(redPacketSender);
        currentUserId = ImCurrentUserUtil.getUserId();

        initView();
        initViewModel();
    }

    private void initStatusBar() {
        // Lets the layout draw under a translucent status bar instead of being placed below it.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        portraitIv = findViewById(R.id.portrait_iv);
        nameTv = findViewById(R.id.name_tv);
        msgTv = findViewById(R.id.msg_tv);
        moneyRl = findViewById(R.id.money_rl);
        statusTipsRl = findViewById(R.id.status_tips_rl);
        statusTipsTv = findViewById(R.id.status_tips_tv);
        detailRv = findViewById(R.id.detail_rv);

        moneyTv = findViewById(R.id.money_tv);
        moneyTopTv = findViewById(R.id.money_top_tv);
        allMoneyTv = findViewById(R.id.all_money_tv);

        // The amount block and the status tip both start hidden; updateView decides which to
        // reveal once the detail loads.
        moneyRl.setVisibility(View.GONE);
        statusTipsRl.setVisibility(View.GONE);

        if (MyUtils.isNotEmpty(redPacketSenderIcon)) {
            ImageLoaderUtils.displayUserPortraitImage(redPacketSenderIcon, portraitIv);
        }
        // The sender name fills the placeholder of the plugin_rp_who_rp string resource.
        nameTv.setText(getResources().getString(R.string.plugin_rp_who_rp, redPacketSenderName));
        msgTv.setText(msg);

        adapter = new RedPacketReceivedDetailAdapter();
        detailRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailRv.setAdapter(adapter);

        leftBackIv.setOnClickListener(this);
        moneyTopTv.setOnClickListener(this);
    }

    private void initViewModel() {
        sendFriendRedPacketViewModel = ViewModelProviders.of(this).get(SendFriendRedPacketViewModel.class);

        // The observer is registered before the request below, so the result reaches it. Only
        // SUCCESS and ERROR are handled; other statuses are ignored.
        sendFriendRedPacketViewModel.getFriendRedPacketDetailResult().observe(this, new Observer<DataLoadResult<RedPacketDetail>>() {
            @Override
            public void onChanged(DataLoadResult<RedPacketDetail> responseData) {
                if (responseData.status == DataLoadResultStatus.SUCCESS) {
                    // 成功
                    updateView(responseData.data);
                } else if(responseData.status == DataLoadResultStatus.ERROR){
                    String msg = responseData.msg;
                    if (MyUtils.isNotEmpty(msg)) {
                        ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        sendFriendRedPacketViewModel.requireFriendRedPacketDetail(friendRedPacketId);
    }

    // 更新界面
    private void updateView(RedPacketDetail redPacketDetail) {
        if(redPacketDetail == null){
            return;
        }
        // The server status is a number, unlike the status extra. Only -1 (expired) and 0
        // (waiting) change the view. Other values leave the tips hidden.
        Integer detailStatus = redPacketDetail.getStatus();
        // The server amount and title override the values taken from the intent.
        money = RedPacketUtil.fenToYuan(redPacketDetail.getAmount());
        msg = redPacketDetail.getTitle();

        msgTv.setText(msg);

        List<RedpacketReceiveResultDTO> receivers = redPacketDetail.getReceivers();
        // Example: with no receivers and the current user as sender, the sender layout is shown,
        // and the expired text is added when the status is -1. The method then returns without
        // touching the receiver list.
        if(receivers == null || receivers.size() == 0){
            if(currentUserId.equals(redPacketSender)){
                // 自己是发送者，显示红包详情以及领取情况
                showSenderView();

                if (detailStatus == -1) {
                    // 已过期
                    moneyRl.setVisibility(View.INVISIBLE);
                    statusTipsTv.setText("已过期");
                    statusTipsRl.setVisibility(View.VISIBLE);
                    allMoneyTv.setText(getResources().getString(R.string.plugin_rp_friend_expired, money));
                }

                return;
            }
        }

        // Example: for a receiver with status 0, showMoneyView first shows the amount, then the
        // block is hidden again and the tip reads 待领取. A sender who already has receivers skips
        // this block and only gets the list.
        if (!currentUserId.equals(redPacketSender)) {
            // 红包不是当前用户发送
            showMoneyView();

            if (detailStatus == -1) {
                // 已过期
                moneyRl.setVisibility(View.INVISIBLE);
                statusTipsTv.setText("已过期");
                statusTipsRl.setVisibility(View.VISIBLE);
            } else if (detailStatus == 0) {
                moneyRl.setVisibility(View.INVISIBLE);
                statusTipsTv.setText("待领取");
                statusTipsRl.setVisibility(View.VISIBLE);
            }
        }

        List<RedPacketDetailAdapterModel> data = new ArrayList<>();
        if (receivers != null) {
            for (RedpacketReceiveResultDTO item: receivers) {
                RedPacketDetailAdapterModel model = new RedPacketDetailAdapterModel();
                model.setUserId(item.getReceiver().getId());
                model.setUserName(item.getReceiver().getNickname());
                model.setUserIcon(item.getReceiver().getPortraitUri());
                model.setMoney(RedPacketUtil.fenToYuan(item.getAmount()));
                // receiveTime goes to Date(long), so it is read as milliseconds since the epoch.
                model.setCreateTime(new Date(item.getReceiveTime()));

                data.add(model);
            }
        }
        // When receivers is null, an empty list is passed.
        adapter.addBack(data);
    }

    // 显示发送者视图
    private void showSenderView() {
        moneyRl.setVisibility(View.GONE);
        // The amount fills the placeholder of plugin_rp_friend_wait_receive; the block is removed
        // from the layout with GONE.
        allMoneyTv.setText(getResources().getString(R.string.plugin_rp_friend_wait_receive, money));
    }

    // 显示金额视图
    private void showMoneyView() {
        // Without a formatted amount, the block and the summary keep their current visibility.
        if (MyUtils.isNotEmpty(money)) {
            moneyTv.setText(money);
            moneyRl.setVisibility(View.VISIBLE);
            String moneyTextString = getResources().getString(R.string.plugin_rp_friend_money_msg, money);
            allMoneyTv.setText(moneyTextString);
            allMoneyTv.setVisibility(View.VISIBLE);
        }
    }

    // 显示退回视图
    private void showReturnView() {
        allMoneyTv.setVisibility(View.GONE);
        moneyRl.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back_iv) {
            finish();
        } else if(id == R.id.money_top_tv) {
            // Starts RedPacketDetailActivity with no extras.
            startActivity(new Intent(this, RedPacketDetailActivity.class));
        }
    }
}
