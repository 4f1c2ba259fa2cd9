/*
 * Runs a balance top-up screen: the user picks one of four preset amounts or types one, and the
 * field rejects characters that fail the recharge-amount check. After the amount is checked, a
 * pay-password dialog returns a password and bank card id, and these go to
 * BankcardViewModel.submitPay. A successful submit yields an order id, which is then polled
 * through queryOrder at one-second intervals until the order reports status 1 or the attempts run
 * out. Fields orderId and queryOrderNum carry the polling state between observers; openPwd resets
 * them before each new payment. The current balance comes separately from UserInfoViewModel.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;

import io.rong.imkit.utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,
        RedPacketInputPayPasswordDialog.OnInputPwdFinish,
        RedPacketInputPayPasswordDialog.OnPayCancel {
    private static final String TAG = "RechargeActivity";

    private EditText moneyEt;
    private TextView money1Tv;
    private TextView money2Tv;
    private TextView money3Tv;
    private TextView money4Tv;
    private TextView balanceTv;
    private Button rechargeBtn;

    /**
     * Holds the four preset amount views in display order so clickMoneyTv can highlight the chosen
     * one and clear the rest.
     */
    private List<TextView> moneyTvList = new ArrayList<>();
    private String currentUserId;
    private UserInfoViewModel userInfoViewModel;
    private BankcardViewModel bankcardViewModel;
    private RedPacketInputPayPasswordDialog pwdDialog;

    /**
     * Counts order-status queries for the current order; queryOrder increments it, openPwd resets
     * it, and the observers stop retrying once it reaches 5.
     */
    private int queryOrderNum = 0;
    // 在线充值Id
    private Integer orderId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_recharge);

        initStatusBar();

        // Read before initViewModel so later requests can use it.
        currentUserId = ImCurrentUserUtil.getUserId();
        initView();
        initViewModel();
    }

    /** 设置状态栏 */
    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        moneyEt = findViewById(R.id.money_et);
        money1Tv = findViewById(R.id.money1_tv);
        money2Tv = findViewById(R.id.money2_tv);
        money3Tv = findViewById(R.id.money3_tv);
        money4Tv = findViewById(R.id.money4_tv);
        balanceTv = findViewById(R.id.balance_tv);
        rechargeBtn = findViewById(R.id.recharege_btn);

        moneyTvList.add(money1Tv);
        moneyTvList.add(money2Tv);
        moneyTvList.add(money3Tv);
        moneyTvList.add(money4Tv);

        money1Tv.setOnClickListener(this);
        money2Tv.setOnClickListener(this);
        money3Tv.setOnClickListener(this);
        money4Tv.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks the whole text after each edit and removes its final character if the
                // check fails. Editing the Editable here triggers this callback again, so
                // characters keep being dropped from the end until the text passes or is empty.
                if (editable.length() > 0) {
                    int start = editable.length() - 1;
                    int end = start + 1;
                    if (!Valid.isRechargeMoney(editable.toString())) {
                        editable.delete(start, end);
                    }
                }
            }
        });
    }

    private void initViewModel() {
        // 余额
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, userInfoDtoDataLoadResult -> {
            if (userInfoDtoDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                Integer balance = userInfoDtoDataLoadResult.data.getBalance();
                if (balance != null) {
                    String balanceStr = ("当前余额：") + "\u00A5";
                    String balanceNumberStr = RedPacketUtil.fenToYuan(balance);
                    balanceTv.setText(balanceStr + balanceNumberStr);
                }
            } else if (userInfoDtoDataLoadResult.status != DataLoadResultStatus.LOADING) {
                if (userInfoDtoDataLoadResult.status == DataLoadResultStatus.ERROR){
                }
            }
        });
        // Issued after observe is registered, so the result reaches the observer above.
        userInfoViewModel.requestCurrentUserInfo();

        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // 提交在线充值的结果
        bankcardViewModel.getSubmitPayResult().observe(this,
                new Observer<DataLoadResult<Integer>>() {
                    @Override
                    public void onChanged(@Nullable DataLoadResult<Integer> result) {
                        // The returned data is the order id; it is stored in the field because
                        // both delayed runnables and the query observer read it from there.
                        if (result.status == DataLoadResultStatus.SUCCESS) {
                            // 查询 在线充值的状态
                            orderId = result.data;
                            // 1秒后开始查询
                            delayExec(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrder(orderId);
                                }
                            }, 1000);
                        } else if (result.status == DataLoadResultStatus.LOADING) {
                        } else if (result.status == DataLoadResultStatus.ERROR) {

                            // The submit failed, so the loading dialog shown in onInputPwdFinish
                            // is closed here, with a fixed fallback message when the server sends
                            // none.
                            dismissLoadingDialog();
                            String msg = result.msg;
                            if (MyUtils.isEmpty(msg)) {
                                msg = "支付失败";
                            }
                            ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                            payFail();
                        }
                    }
                });

        // 查询在线充值的结果
        bankcardViewModel.getQueryOrderResult().observe(this,
                new Observer<DataLoadResult<PayOrderResultDTO>>() {
                    @Override
                    public void onChanged(@Nullable DataLoadResult<PayOrderResultDTO> result) {
                        if (result.status == DataLoadResultStatus.SUCCESS) {
                            PayOrderResultDTO data = result.data;
                            // 状态不为1时最多再查询5次
                            if (data.getStatus() != 1
                                    && queryOrderNum < 5 && orderId != null) {
                                // 1秒后开始查询
                                delayExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryOrder(orderId);
                                    }
                                }, 1000);
                            } else {

                                // Reached both when the order status is 1 and when retries are
                                // exhausted with another status, so paySuccess shows the server
                                // message from the last result either way.
                                dismissLoadingDialog();
                                paySuccess(data);
                            }
                        } else if (result.status == DataLoadResultStatus.LOADING) {
                        } else if (result.status == DataLoadResultStatus.ERROR) {

                            // A failed query is retried under the same count limit as a non-final
                            // status; only when that limit is reached is the error message shown.
                            if (queryOrderNum < 5 && orderId != null) {
                                // 1秒后开始查询
                                delayExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryOrder(orderId);
                                    }
                                }, 1000);
                            } else {

                                dismissLoadingDialog();
                                ToastUtils.showToastCenter(result.msg, Toast.LENGTH_LONG);
                                payFail();
                            }
                        }
                    }
                });
    }

    /**
     * The counter is increased after each request so every observer decision sees how many queries
     * have been made for the current order.
     */
    private void queryOrder(Integer payOrderId) {
        bankcardViewModel.queryOrder(payOrderId);
        queryOrderNum++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.money1_tv:
            case R.id.money2_tv:
            case R.id.money3_tv:
            case R.id.money4_tv:
                clickMoneyTv(v);
                break;
            case R.id.recharege_btn: // 确定按钮
                openPwd();
                break;
        }
    }

    /**
     * Marks the clicked preset with the blue background and the other three with white, then
     * copies its text into the amount field, where it passes through the text watcher like typed
     * input.
     */
    private void clickMoneyTv(View v) {
        int vId = v.getId();
        for (TextView m : moneyTvList) {
            int id = m.getId();
            if (vId == id) {
                m.setBackgroundResource(R.drawable.rp_recharge_money_blue);
            } else {
                m.setBackgroundResource(R.drawable.rp_recharge_money_white);
            }
        }
        moneyEt.setText(((TextView) v).getText());
    }

    /**
     * Checks run in order: empty text, a value that parses to zero (such as "0.00"), then the
     * recharge-amount format, each showing a toast and returning.
     */
    private void openPwd() {
        String moneyStr = moneyEt.getText().toString();
        if (MyUtils.isEmpty(moneyStr)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        if (Float.valueOf(moneyStr) == 0f) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        if (!Valid.isRechargeMoney(moneyStr)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money_error), Toast.LENGTH_SHORT);
            return;
        }
        // Clears polling state from any earlier order so the new order starts with zero queries
        // and no stale id.
        queryOrderNum = 0;
        orderId = null;
        // The dialog gets the amount string and a fixed title, and returns the password and chosen
        // bank card through onInputPwdFinish.
        pwdDialog = new RedPacketInputPayPasswordDialog(moneyStr,
                "充值",
                "onlyBankcard");
        pwdDialog.setOnInputPwdFinish(this);
        pwdDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onInputPwdFinish(String password, Integer bankcardId) {
        // The amount is read from the field again when the password is entered and converted with
        // RedPacketUtil.yuanToFen before being wrapped in a BigDecimal.
        Integer money = RedPacketUtil.yuanToFen(moneyEt.getText().toString());
        // 请求余额充值
        showLoadingDialog("");
        bankcardViewModel.submitPay(new BigDecimal(money), bankcardId, password);
    }

    @Override
    public void onPayCancel() {
        dismissLoadingDialog();
        payFail();
    }

    /**
     * Shows the message from the order result and closes the screen.
     */
    private void paySuccess(PayOrderResultDTO data) {
        ToastUtils.showToastCenter(data.getMessage(), Toast.LENGTH_LONG);
        finish();
    }

    private void payFail() {
    }
}
