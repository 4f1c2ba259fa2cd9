/*
 * Shows one money transfer from the side of the current user, and lets the receiver accept it or
 * send it back. onCreate reads the transfer id and chat message id from the intent, hides
 * everything with startView, then asks TransferViewModel for the transfer detail. The detail
 * observer fills in the amount, the other party and the times, and picks one of four status
 * layouts by comparing the current user id with the sender id. Receive and refund go through the
 * same view model behind a loading dialog. On success the Rong IM message extra is set to the new
 * status name and the screen closes.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.RedPacketStatus;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.viewmodel.TransferViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.ConfirmDialog;

import io.rong.imlib.RongIMClient;

import java.util.Date;

/**
 * All four status layouts share the same views and only change their text and visibility, so each
 * layout method must set every view it cares about on top of the startView baseline.
 */
public class TransferPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TransferPaySuccessActivity.class.getSimpleName();
    private Button finishBtn;
    /**
     * Holds -1000 when the launching intent had no transfer id; onCreate closes the screen in that
     * case.
     */
    private Integer transferId;
    /**
     * Holds -1000 when no chat message id was passed; the receive and refund observers then skip
     * updating the message extra.
     */
    private Integer uiMessageId;//消息id
    private TransferViewModel transferViewModel;
    private ImageView tranIv;
    private TextView payStatusTv;
    private TextView statusTv;
    private TextView remindTv;
    private TextView moneyTv;
    private TextView collMsgTv;
    private TextView returnTv;
    private Button receiveBtn;
    private RelativeLayout tranLayout;
    private RelativeLayout collLl;
    private RelativeLayout returnLl;//退还
    private TextView tranTimeTv;
    private TextView returnTimeTv;
    private TextView receiveTimeTv;

    /**
     * Filled by updateView; the status layouts compare it with currentUserId to choose the sender
     * or receiver wording.
     */
    private String sendUserId;
    private String toUserId;
    /**
     * Display name of the receiver, inserted into the sender-side status strings.
     */
    private String toUserName;
    /**
     * Still null when initView runs, so the amount shows empty until updateView sets the converted
     * amount.
     */
    private String money;
    /**
     * Read in onCreate before any detail can arrive, because each status layout calls
     * currentUserId.equals(...) and needs it non-null.
     */
    private String currentUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_tran_pay_success);
        // Without a launching intent there is no transfer to show, so the screen closes before any
        // view setup.
        if (getIntent() == null) {
            finish();
            return;
        }
        // -1000 is the default when the extra is absent and is treated as "no transfer".
        transferId = getIntent().getIntExtra("plugin_transfer_id", -1000);//转账id
        uiMessageId = getIntent().getIntExtra("plugin_message_id", -1000);//消息id

        // Closes the screen when no usable transfer id was passed; nothing else is initialised in
        // that case.
        if (transferId == null
                || transferId == -1000) {
            finish();
            return;
        }
        currentUserId = ImCurrentUserUtil.getUserId();
        // The views must exist before initViewModel, because the observers registered there write
        // into them.
        initView();
        initViewModel();
    }

    private void initView() {
        ImageView backIv = findViewById(R.id.iv_back);
        tranIv = findViewById(R.id.tran_iv);
        payStatusTv = findViewById(R.id.pay_status_tv);
        statusTv = findViewById(R.id.status_tv);
        remindTv = findViewById(R.id.remind_tv);
        moneyTv = findViewById(R.id.money_tv);
        collMsgTv = findViewById(R.id.coll_msg_tv);
        returnTv = findViewById(R.id.return_tv);
        finishBtn = findViewById(R.id.finish_btn);
        receiveBtn = findViewById(R.id.receive_btn);
        tranLayout = findViewById(R.id.tran_layout);
        collLl = findViewById(R.id.coll_ll);
        returnLl = findViewById(R.id.return_ll);

        tranTimeTv = findViewById(R.id.tran_time_tv);//支付完成时间
        receiveTimeTv = findViewById(R.id.receive_time_tv);//接收时间
        returnTimeTv = findViewById(R.id.return_time_tv);//退还时间

        // Puts the screen in a neutral state so nothing status-specific shows before the detail
        // loads.
        startView();
        moneyTv.setText(money);

        backIv.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        returnTv.setOnClickListener(this);
        receiveBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        // The view model is scoped to this activity, and the observers below use it as lifecycle
        // owner, so they only get results while the activity is active.
        transferViewModel = ViewModelProviders.of(this).get(TransferViewModel.class);

        transferViewModel.getRefundResult()
                .observe(this, result -> {
                    // Refund success: the dialog from returnMoney is dismissed, the chat message
                    // is marked as returned, and the screen closes.
                    if (result.status == DataLoadResultStatus.SUCCESS) {
                        dismissLoadingDialog();
                        RedPacketStatus rpStatus = RedPacketStatus.TRANSFER_RETURN;
                        // The message extra can only be updated when a real message id was passed
                        // in.
                        if (uiMessageId != null
                                && uiMessageId != -1000) {
                            //改变到已退还
                            RongIMClient.getInstance().setMessageExtra(uiMessageId, rpStatus.getName(), null);
                        }
                        showToast("退还成功");
                        finish();
                    } else if (result.status == DataLoadResultStatus.ERROR) {
                        dismissLoadingDialog();
                        int code = result.code;
                        MLog.d(TAG, "退还失败 code= " + code);
                        // The error code is always appended to the toast, e.g. msg empty and code
                        // 403 gives "退还失败403".
                        String errorMsg = MyUtils.isEmpty(result.msg) ? "退还失败" : result.msg;
                        ToastUtils.showToastCenter(errorMsg + code, Toast.LENGTH_SHORT);
                    }
                });

        // Detail success fills the screen; an error with a message toasts it and closes. An error
        // without a message, or any other status, leaves the startView layout in place.
        transferViewModel.getTransferDetailResult()
                .observe(this, result -> {
                    if (result.status == DataLoadResultStatus.SUCCESS) {
                        updateView(result.data);
                    } else if (result.status == DataLoadResultStatus.ERROR) {
                        if (MyUtils.isNotEmpty(result.msg)) {
                            ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });

        // Mirrors the refund observer, but marks the message as received instead of returned.
        transferViewModel.getReceiveResult()
                .observe(this, result -> {
                    if (result.status == DataLoadResultStatus.SUCCESS) {
                        dismissLoadingDialog();
                        RedPacketStatus rpStatus = RedPacketStatus.TRANSFER_RECEIVED;
                        if (uiMessageId != null
                                && uiMessageId != -1000) {
                            //改变到已领取
                            RongIMClient.getInstance().setMessageExtra(uiMessageId, rpStatus.getName(), null);
                        }
                        showToast("领取成功");
                        finish();
                    } else if (result.status == DataLoadResultStatus.ERROR) {
                        dismissLoadingDialog();
                        int code = result.code;
                        MLog.d(TAG, "领取失败 code= " + code);
                        // Falls back to the rp_receive_fail string when the server sent no
                        // message; the code is appended as for refunds.
                        String errorMsg = MyUtils.isEmpty(result.msg) ? getResources().getString(R.string.rp_receive_fail) : result.msg;
                        ToastUtils.showToastCenter(errorMsg + code, Toast.LENGTH_SHORT);
                    }
                });

        // Starts the only detail load; its result reaches the detail observer above.
        transferViewModel.requireTransferDetail(transferId);
    }

    private void updateView(RedPacketDetail data) {
        // A successful result with no data leaves the screen as startView left it.
        if(data == null){
            return;
        }
        // The amount is converted by RedPacketUtil.fenToYuan, which is also used for the wallet
        // balance.
        money = RedPacketUtil.fenToYuan(data.getAmount());
        sendUserId = data.getSender().getId();
        toUserId = data.getTargetId();
        toUserName = ImCurrentUserUtil.getNameById(toUserId);
        Integer status = data.getStatus();

        moneyTv.setText(money);
        // Status 0 means pending, -1 expired, 1 received and -2 returned. Any other value keeps
        // the startView layout with just the amount and times.
        if(status == 0){
            //支付成功
            paySuccessView();
        }else if(status == -1){
            //过期退还
            expiredView();
        }else if(status == 1){
            //收取
            receivedView();
        }else if(status == -2){
            //退还
            tranReturnView();
        }

        // Each time is passed to new Date(...) as epoch milliseconds. A null or non-positive value
        // leaves its row as the status layout set it.
        Long sendTime = data.getSendTime();
        Long receiveTime = data.getReceiveTime();
        Long refundTime = data.getRefundTime();
        Long expiredTime = data.getExpiredTime();
        // tranLayout is already visible from startView, so without a send time the row shows with
        // empty text.
        if(sendTime != null && sendTime > 0){
            String tranTime = MyUtils.getDate(new Date(sendTime), "yyyy-MM-dd HH:mm:ss");
            tranTimeTv.setText(tranTime);
            tranLayout.setVisibility(View.VISIBLE);
        }
        // receivedView already made collLl visible, so for status 1 the row shows even without a
        // receive time.
        if(receiveTime != null && receiveTime > 0){
            String receiveTimeStr = MyUtils.getDate(new Date(receiveTime), "yyyy-MM-dd HH:mm:ss");
            receiveTimeTv.setText(receiveTimeStr);
            collLl.setVisibility(View.VISIBLE);
        }
        // Refund and expiry share one row and text view, and the refund time wins. For example,
        // refundTime null with expiredTime > 0 shows the expiry time.
        if(refundTime != null && refundTime > 0){
            String refundTimeStr = MyUtils.getDate(new Date(refundTime), "yyyy-MM-dd HH:mm:ss");
            returnTimeTv.setText(refundTimeStr);
            returnLl.setVisibility(View.VISIBLE);
        }else if(expiredTime != null && expiredTime > 0){
            String expiredTimeStr = MyUtils.getDate(new Date(expiredTime), "yyyy-MM-dd HH:mm:ss");
            returnTimeTv.setText(expiredTimeStr);
            returnLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps a view's space in the layout while GONE removes it, so the header area keeps
     * its shape before the status is known.
     */
    private void startView() {
        tranIv.setVisibility(View.INVISIBLE);
        payStatusTv.setVisibility(View.INVISIBLE);
        statusTv.setVisibility(View.INVISIBLE);
        remindTv.setVisibility(View.GONE);
        returnTv.setVisibility(View.GONE);
        moneyTv.setVisibility(View.VISIBLE);
        collMsgTv.setVisibility(View.INVISIBLE);
        finishBtn.setVisibility(View.GONE);
        receiveBtn.setVisibility(View.GONE);

        tranLayout.setVisibility(View.VISIBLE);
        collLl.setVisibility(View.GONE);
        returnLl.setVisibility(View.GONE);
    }

    //支付成功
    private void paySuccessView() {
        // Pending layout: the sender sees a waiting message and a finish button, and the receiver
        // gets the receive button and the return link.
        tranIv.setImageResource(R.drawable.rp_ic_tran_suc);
        tranIv.setVisibility(View.VISIBLE);
        // The receiver branch is taken for any user who is not the sender, not only for toUserId.
        if (currentUserId.equals(sendUserId)) {
            //发送者
            String msg = getString(R.string.plugin_rp_tran_to_be_confirmed, toUserName);
            statusTv.setText(msg);
            statusTv.setVisibility(View.VISIBLE);
            payStatusTv.setVisibility(View.VISIBLE);//支付中
            collMsgTv.setText("1天内对方未收取，将退还给你。");
            collMsgTv.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.VISIBLE);
        } else {
            //接受者
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText("待你收取。 ");//接受者不显示名字

            returnTv.setVisibility(View.VISIBLE);
            collMsgTv.setText("1天内未收取，将退还给对方。");
            collMsgTv.setVisibility(View.VISIBLE);
            // Tapping this starts receiveMoney, which gives no confirmation step, unlike
            // returning.
            receiveBtn.setVisibility(View.VISIBLE);
        }
    }

    //收取
    private void receivedView(){
        // Received layout: both receive buttons and the return link are hidden, so the transfer
        // can no longer be acted on from here.
        tranIv.setImageResource(R.drawable.rp_ic_tran_suc);
        tranIv.setVisibility(View.VISIBLE);
        if (currentUserId.equals(sendUserId)) {
            //发送者
            String msg = getString(R.string.plugin_rp_tran_received, toUserName);
            statusTv.setText(msg);
            statusTv.setVisibility(View.VISIBLE);
            payStatusTv.setVisibility(View.INVISIBLE);//支付中
            collMsgTv.setText("已存入对方零钱中");
            collMsgTv.setVisibility(View.VISIBLE);
            finishBtn.setVisibility(View.VISIBLE);
        } else {
            //接受者
            payStatusTv.setVisibility(View.INVISIBLE);//支付中
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText("已收取");

            returnTv.setVisibility(View.GONE);
            collMsgTv.setText("已存入零钱中");
            collMsgTv.setVisibility(View.VISIBLE);
            receiveBtn.setVisibility(View.GONE);
        }
        // Forces the receive-time row visible; updateView fills its text afterwards only if
        // receiveTime is positive.
        collLl.setVisibility(View.VISIBLE);
    }

    //退还
    private void tranReturnView(){
        // Returned layout: the sender loses the finish button, so only the back icon closes the
        // screen.
        tranIv.setImageResource(R.drawable.rp_ic_tran_suc);
        tranIv.setVisibility(View.VISIBLE);
        if (currentUserId.equals(sendUserId)) {
            //发送者
            String msg = getString(R.string.plugin_rp_tran_return, toUserName);
            statusTv.setText(msg);
            statusTv.setVisibility(View.VISIBLE);
            payStatusTv.setVisibility(View.INVISIBLE);
            collMsgTv.setVisibility(View.INVISIBLE);
            finishBtn.setVisibility(View.GONE);
        } else {
            //接受者
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText("已退回");

            returnTv.setVisibility(View.GONE);
            collMsgTv.setVisibility(View.INVISIBLE);
            receiveBtn.setVisibility(View.INVISIBLE);
        }
        // Forced visible; updateView then fills it with the refund time, or the expiry time if
        // there is no refund time.
        returnLl.setVisibility(View.VISIBLE);

    }

    //过期退还
    private void expiredView(){
        // Same layout as a returned transfer, with fixed "已过期" text on both sides.
        tranIv.setImageResource(R.drawable.rp_ic_tran_suc);
        tranIv.setVisibility(View.VISIBLE);
        if (currentUserId.equals(sendUserId)) {
            //发送者
            String msg = "已过期";
            statusTv.setText(msg);
            statusTv.setVisibility(View.VISIBLE);
            payStatusTv.setVisibility(View.INVISIBLE);
            collMsgTv.setVisibility(View.INVISIBLE);
            finishBtn.setVisibility(View.GONE);
        } else {
            //接受者
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText("已过期");

            returnTv.setVisibility(View.GONE);
            collMsgTv.setVisibility(View.INVISIBLE);
            receiveBtn.setVisibility(View.INVISIBLE);
        }
        returnLl.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // The back icon and the finish button both just close the screen; receive and return start
        // the server calls.
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.finish_btn:
                finish();
            break;
            case R.id.receive_btn:
                receiveMoney();
            break;
            case R.id.return_tv:
                //退回
                returnMoney();
            break;
        }
    }


    /**
     * 退回
     */
    private void returnMoney(){
        // Returning needs confirmation; choosing No does nothing and no loading dialog is shown.
        ConfirmDialog confirmDialog = new ConfirmDialog("确认退还?");
        confirmDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // The loading dialog is dismissed by the refund observer on both success and
                // error.
                showLoadingDialog("");
                transferViewModel.refund(transferId);
            }

            @Override
            public void onButtonNoClick(View view) {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * 接受转账
     */
    private void receiveMoney(){
        // The receive observer dismisses this dialog once the server call ends.
        showLoadingDialog("");
        transferViewModel.receive(transferId);
    }
}
