/*
 * Shows the detail of one group red packet: the sender's portrait and name, the message, the
 * current user's own share and the rows of everyone who received a share. onCreate reads the
 * packet id, group id, sender, an optional received amount and a message from the intent, and
 * closes the screen when a required one is missing. initView draws what the intent already gives;
 * initViewModel then observes the group red packet ViewModel and asks it for the detail. Each
 * successful result goes to updateView, which replaces the message, own amount and summary line
 * and builds the receiver rows. Amounts are kept in fen and turned into display text with
 * fenToYuan.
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
import cn.talreren.shop.plugin.redpacket.net.model.UserDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendGroupRedPacketViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.StatusBarUtil;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;
import cn.talreren.shop.window.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedPacketReceivedDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RedPacketReceivedDetailActivity";

    private ImageView leftBackIv;
    private CircleImageView portraitIv;
    private TextView nameTv;
    private TextView msgTv;
    private RelativeLayout moneyRl;
    private TextView moneyTv;
    private TextView moneyTopTv;
    private TextView allMoneyTv;

    private RecyclerView detailRv;


    private String currentUserId;

    private String redPacketSender;
    /**
     * Filled by autoboxing from getIntExtra, so it is never null; -100 marks an id missing from
     * the intent.
     */
    private Integer groupRedPacketId;
    private String targetGroupId;
    /**
     * Starts as the amount from the intent and is replaced in updateView by the current user's
     * entry in the receiver list; -100 when the intent has none, which showMoneyView hides like
     * zero.
     */
    private Integer receivedMoney;
    private String redPacketMessage;

    private RedPacketReceivedDetailAdapter adapter;

    private RedPacketInputPayPasswordDialog pwdDialog;

    private SendGroupRedPacketViewModel sendGroupRedPacketViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_redpicket_detail);

        initStatusBar();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // getIntExtra returns -100 when the key is absent, which the check below treats as
        // missing; the received money uses the same default but is allowed to be absent.
        groupRedPacketId = getIntent().getIntExtra("plugin_red_packet_id",-100);
        targetGroupId = getIntent().getStringExtra("target_id");
        redPacketSender = getIntent().getStringExtra("plugin_red_packet_sender");
        receivedMoney = getIntent().getIntExtra("plugin_red_packet_received_money",-100);
        redPacketMessage = getIntent().getStringExtra("red_packet_message");

        // The received amount and message are optional; the packet id, group id and sender are
        // required because the ViewModel factory, the detail request and the header depend on
        // them.
        if (groupRedPacketId == null || groupRedPacketId == -100 || MyUtils.isEmpty(targetGroupId) || MyUtils.isEmpty(redPacketSender)) {
            MLog.e(TAG, "intent中红包id或群id或红包发送人不能为空!");
            finish();
            return;
        }

        currentUserId = ImCurrentUserUtil.getUserId();

        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    private void initView(){
        leftBackIv = findViewById(R.id.left_back_iv);
        portraitIv = findViewById(R.id.portrait_iv);
        nameTv = findViewById(R.id.name_tv);
        msgTv = findViewById(R.id.msg_tv);
        moneyRl = findViewById(R.id.money_rl);
        moneyTv = findViewById(R.id.money_tv);
        moneyTopTv = findViewById(R.id.money_top_tv);
        allMoneyTv = findViewById(R.id.all_money_tv);

        // Both rows start hidden: showMoneyView below decides the amount row from the intent's
        // value, and the summary row appears only once updateView has a result.
        moneyRl.setVisibility(View.GONE);
        allMoneyTv.setVisibility(View.GONE);
        detailRv = findViewById(R.id.detail_rv);

        // Portrait and name come from the sender id in the intent, not from the detail result.
        String portraitUri = ImCurrentUserUtil.getUserIconById(redPacketSender);
        if (MyUtils.isNotEmpty(portraitUri)) {
            ImageLoaderUtils.displayUserPortraitImage(portraitUri, portraitIv);
        }

        nameTv.setText(getResources().getString(R.string.plugin_rp_who_rp, ImCurrentUserUtil.getNameById(redPacketSender)));
        msgTv.setText(redPacketMessage);

        showMoneyView();


        adapter = new RedPacketReceivedDetailAdapter();

        detailRv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
        detailRv.setAdapter(adapter);

        leftBackIv.setOnClickListener(this);
        moneyTopTv.setOnClickListener(this);
    }

    private void initViewModel() {
        // The factory binds the ViewModel to this group id; ViewModelProviders keeps the instance
        // for this activity across configuration changes.
        sendGroupRedPacketViewModel = ViewModelProviders.of(this, new SendGroupRedPacketViewModel.Factory(getApplication(), targetGroupId)).get(SendGroupRedPacketViewModel.class);

        // The observer is registered before the request so the result it posts reaches this
        // screen. An error with an empty message is dropped silently, and any other status changes
        // nothing.
        sendGroupRedPacketViewModel.getGroupRedPacketDetailResult().observe(this, new Observer<DataLoadResult<RedPacketDetail>>() {
            @Override
            public void onChanged(DataLoadResult<RedPacketDetail> groupRedPacketDetailResult) {
                if (groupRedPacketDetailResult.status == DataLoadResultStatus.SUCCESS) {
                    updateView(groupRedPacketDetailResult.data);
                } else if (groupRedPacketDetailResult.status == DataLoadResultStatus.ERROR) {
                    String msg = groupRedPacketDetailResult.msg;
                    if (MyUtils.isNotEmpty(msg)) {
                        ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    }
                }

            }
        });

        sendGroupRedPacketViewModel.requireGroupRedPacketDetail(groupRedPacketId);

    }

    /**
     * Runs for each successful result; a null detail leaves the screen as initView drew it. A null
     * receiver list is treated as empty, giving a zero count and total below.
     */
    private void updateView(RedPacketDetail detail) {
        if (detail == null) {
            return;
        }

        msgTv.setText(detail.getTitle());

        RedpacketReceiveResultDTO currentUserReceivedResultDTO = null;
        // 更新领取红包金额


            List<RedpacketReceiveResultDTO> list = detail.getReceivers() != null ? detail.getReceivers() : new ArrayList<>();

        // Stops at the first entry whose receiver id equals the current user, skipping entries
        // without a receiver; if none matches, the intent's amount stays shown.
        for (RedpacketReceiveResultDTO receiveResultDTO : list) {
            UserDTO userDTO = receiveResultDTO.getReceiver();

            if (userDTO != null && userDTO.getId().equals(currentUserId)) { // 是自己领取红包的item
                currentUserReceivedResultDTO = receiveResultDTO;
                break;
            }
        }

        if (currentUserReceivedResultDTO != null) { // 如果领取了红包就显示领到的红包金额
            receivedMoney = currentUserReceivedResultDTO.getAmount();
            showMoneyView();
        }

        // 更新allMoneyView
        Integer receivedCount = 0;
        Integer receivedTotal = 0;

        // receivedCount counts all receivers and receivedTotal sums all their
        // amounts in fen. For example, entries of 100, 250 and 50 give a count of 3 and a total of
        // 400.
        for (RedpacketReceiveResultDTO receiveResultDTO :list) {
            receivedCount = receivedCount + 1;
            receivedTotal = receivedTotal + receiveResultDTO.getAmount();
        }

        Integer count = detail.getCount();
        Integer amount = detail.getAmount();
        Integer status = detail.getStatus();


        // Passes, in order, the number of shares taken, the total number, the sum taken and the
        // packet amount, both sums converted from fen.
        String msg = getResources().getString(R.string.plugin_rp_all_money_msg,
                receivedCount,
                count,
                RedPacketUtil.fenToYuan(receivedTotal),
                RedPacketUtil.fenToYuan(amount));

        // When every share is taken the summary becomes a time line: with count 5, five receivers,
        // sendTime 1000 and receiveTime 13500, the gap of 12500 ms becomes 12 seconds by integer
        // division. count > 0 keeps a packet with zero shares and no receivers from reading as
        // used up.
        if (receivedCount.equals(count) && count > 0 && detail.getReceiveTime() != null && detail.getSendTime() != null) { //  红包领完了
            int second = (int) (detail.getReceiveTime() - detail.getSendTime()) / 1000;
            msg = count + "个红包," + second + "秒被抢光";
        }

        allMoneyTv.setText(msg);
        allMoneyTv.setVisibility(View.VISIBLE);

        // 构建列表数据
        List<RedPacketDetailAdapterModel> stackList = new ArrayList<>();
        // 获取手气最佳
        Integer bestLuckAmount = -100;
        // bestLuckAmount ends as the largest amount in the list; starting at -100 lets any real
        // amount win, and with an empty list it stays -100 and no row is flagged.
        for (RedpacketReceiveResultDTO receiveResultDTO :list) {
            if (receiveResultDTO.getAmount() > bestLuckAmount) {
                bestLuckAmount = receiveResultDTO.getAmount();
            }
        }

        for (RedpacketReceiveResultDTO receiveResultDTO :list) {
            RedPacketDetailAdapterModel redPacketDetailAdapterModel = new RedPacketDetailAdapterModel();
            // As in the search loop above, an entry may come without its receiver; its row then
            // shows the amount and time without a user.
            if (receiveResultDTO.getReceiver() != null) {
                redPacketDetailAdapterModel.setUserId(receiveResultDTO.getReceiver().getId());
                redPacketDetailAdapterModel.setUserName(receiveResultDTO.getReceiver().getNickname());
                redPacketDetailAdapterModel.setUserIcon(receiveResultDTO.getReceiver().getPortraitUri());
            }
            redPacketDetailAdapterModel.setMoney(RedPacketUtil.fenToYuan(receiveResultDTO.getAmount()));
            // receiveTime is read as epoch milliseconds for the row's date.
            redPacketDetailAdapterModel.setCreateTime(new Date(receiveResultDTO.getReceiveTime()));

            // Every row equal to the maximum is flagged, so amounts 100, 250 and 250 mark both 250
            // rows. Flags appear only when status is 1 and there are at least two entries, so a
            // lone receiver never gets one.
            if (status != null && status == 1 && receiveResultDTO.getAmount().equals(bestLuckAmount) && list.size() > 1) {
                redPacketDetailAdapterModel.setBestLuck(true);
            }

            stackList.add(redPacketDetailAdapterModel);
        }


        // Rows are handed to the adapter in the order of the receiver list.
        adapter.addBack(stackList);
    }

    /**
     * Reads the receivedMoney field, which is why updateView sets it before calling this again; a
     * null, zero or negative amount hides the amount row.
     */
    private void showMoneyView() {
        if (receivedMoney != null && receivedMoney > 0) {
            moneyTv.setText(RedPacketUtil.fenToYuan(receivedMoney));
            moneyRl.setVisibility(View.VISIBLE);
        } else {
            moneyRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv :
                finish();
                break;
            case R.id.money_top_tv :
                // Opens the user's own red packet history with no extras; that screen reads the
                // current user itself.
                startActivity(new Intent(RedPacketReceivedDetailActivity.this, RedPacketDetailActivity.class));
                break;
        }
    }
}
