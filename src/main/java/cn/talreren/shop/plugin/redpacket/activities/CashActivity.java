/*
 * Withdraws wallet balance to a bank card. The screen loads the user's balance and real-name
 * status and the withdraw config. It checks the typed yuan amount against that config and the
 * balance, then opens a pay-password dialog that shows the service fee. When the password and card
 * come back, the amount is submitted in fen. The returned order id is then polled, each time after
 * a 1000 delay through delayExec, until the order reports status 1 or the retry limits run out,
 * and then a toast is shown and the screen closes. Observers fill configDTO and balance, and
 * validation reads both.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.WithdrawConfigDTO;
import cn.talreren.shop.model.WithdrawOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.CashViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提现页面
 */
public class CashActivity extends BaseActivity implements View.OnClickListener, RedPacketInputPayPasswordDialog.OnInputPwdFinish, RedPacketInputPayPasswordDialog.OnPayCancel {

    private static final String TAG = "CashActivity";

    private LinearLayout infoLl;
    private EditText moneyEt;
    private TextView balanceTv, allTv, tipTv;
    private Button cashBtn;
    private RedPacketInputPayPasswordDialog pwdDialog;
    private LinearLayout codeLl;
    private ClearAndAnimaEditText codeCet;
    private TextView sendVerifyCodeTv;
    private Button codeNextBtn;

    private CashViewModel cashViewModel;
    /**
     * Withdraw settings from the system-config request. Null until that request succeeds; while it
     * is null, moneyValid closes the screen.
     */
    private ConfigDTO configDTO;
    /**
     * Balance in fen taken from the user info, with null replaced by 0. moneyValid uses it to cap
     * the allowed maximum.
     */
    private Integer balance;
    /**
     * Counts queryOrder calls for the current submission. Both the in-progress limit (5) and the
     * error limit (10) read this one counter. openPwd resets it.
     */
    private int queryOrderNum = 0;
    /**
     * Order id of the current submission. Polling continues only while it is non-null, and openPwd
     * clears it before each new attempt.
     */
    private Integer orderId = null;
    private String pwd;
    private Integer bankId;
    private UserInfoViewModel userInfoViewModel;//用户信息
    private boolean isRealNameAuth;//是否实名认证

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_cash);
        initStatusBar();
        // initView must run before initViewModel, because the observers write into the views it
        // looks up.
        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        infoLl = findViewById(R.id.info_ll);
        moneyEt = findViewById(R.id.money_et);
        balanceTv = findViewById(R.id.balance_tv);
        allTv = findViewById(R.id.all_tv);
        tipTv = findViewById(R.id.tip_tv);
        cashBtn = findViewById(R.id.cash_btn);
        codeLl = findViewById(R.id.code_ll);
        codeCet = findViewById(R.id.code_cet);
        sendVerifyCodeTv = findViewById(R.id.send_verify_code_tv);
        codeNextBtn = findViewById(R.id.code_next_btn);

        // The tip stays hidden until updateCashTips has config to show.
        codeLl.setVisibility(View.GONE);
        tipTv.setVisibility(View.GONE);
        allTv.setOnClickListener(this);
        cashBtn.setOnClickListener(this);
        sendVerifyCodeTv.setOnClickListener(this);
        codeNextBtn.setOnClickListener(this);

        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is rechecked. If the whole text fails moneyValid, its last character
                // is removed. The deletion fires this watcher again, so trimming repeats until the
                // text is valid or empty. For example, with a 200-fen minimum, "1.5" fails (150 <
                // 200) and becomes "1.", which passes because a two-character input skips the
                // minimum check.
                if (s.length() > 0) {
                    int len = s.length() - 1;
                    if (!moneyValid(s.toString())) {
                        s.delete(len, len + 1);
                    }
                }
            }
        });

    }

    private void initViewModel() {
        cashViewModel = ViewModelProviders.of(this).get(CashViewModel.class);
        cashViewModel.getSystemConfigResult().observe(this, new Observer<DataLoadResult<ConfigDTO>>() {
            @Override
            public void onChanged(DataLoadResult<ConfigDTO> result) {
                // Only a successful config load is acted on: it is stored and the tip text is
                // rebuilt. Loading and error results are ignored.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    configDTO = result.data;
                    updateCashTips();
                }
            }
        });
        cashViewModel.getSubmitWithdrawResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // The new order id is kept for polling, and the first status query goes out
                    // after a 1000 delay.
                    orderId = result.data;
                    delayExec(new Runnable() {
                        @Override
                        public void run() {
                            queryOrder(orderId);
                        }
                    }, 1000);
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // A failed submit ends the flow: the spinner closes and the server message is
                    // shown, or a default text when the message is empty.
                    dismissLoadingDialog();
                    String msg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "提现失败" : msg, Toast.LENGTH_SHORT);
                    payFail();
                }
            }
        });
        cashViewModel.getQueryWithdrawOrderResult().observe(this, new Observer<DataLoadResult<WithdrawOrderResultDTO>>() {
            @Override
            public void onChanged(DataLoadResult<WithdrawOrderResultDTO> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // Status 1 ends polling. Any other status is queried again while fewer than 5
                    // queries have been made. The return keeps the loading dialog open. After the
                    // fifth in-progress reply, control falls through to paySuccess.
                    if (result.data.getStatus() == 1) {
                        // 成功
                    } else {
                        // 提现中
                        if (queryOrderNum < 5 && orderId != null) {//小于5次并且有支付标志，继续查询
                            delayExec(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrder(orderId);
                                }
                            }, 1000);
                            return;
                        }
                    }
                    dismissLoadingDialog();
                    paySuccess(result.data);
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Query errors are retried until 10 queries in total have run, counting
                    // in-progress replies too. After that, the error message is shown.
                    if (queryOrderNum < 10 && orderId != null) {//小于10次并且有支付标志，继续查询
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
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto userInfoDto = result.data;
                    balance = userInfoDto.getBalance();
                    // A missing balance counts as zero, so the label and the cap in moneyValid
                    // still get a number.
                    if (balance == null) {
                        balance = 0;
                    }
                    balanceTv.setText("当前余额：\u00a5" + RedPacketUtil.fenToYuan(balance));
                    // An empty certificate number closes the screen. Otherwise the flag lets the
                    // cash button go on to the password dialog.
                    if (MyUtils.isEmpty(userInfoDto.getCertNo())) {
                        ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        isRealNameAuth = true;
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                }
            }
        });
        // Both requests are sent together, so their results may arrive in either order.
        userInfoViewModel.requestCurrentUserInfo();
        cashViewModel.systemConfig();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back_iv) {
            finish();
        } else if (id == R.id.all_tv) {
            // Fills in the whole balance in yuan. The text watcher still validates it.
            moneyEt.setText(RedPacketUtil.fenToYuan(balance));
        } else if (id == R.id.cash_btn) {
            // The flag is false until user info succeeds, so a tap before that result arrives also
            // shows the toast and closes.
            if (isRealNameAuth) {
                openPwd();
            } else {
                ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

    /**
     * Builds the tip text from the withdraw config. Amounts are converted from fen to yuan, and it
     * does nothing until the config is loaded.
     */
    private void updateCashTips() {
        if (configDTO == null || configDTO.getWithdraw() == null) {
            return;
        }
        WithdrawConfigDTO withdraw = configDTO.getWithdraw();
        int count = withdraw.getCount();
        String min = RedPacketUtil.fenToYuan(withdraw.getMin());
        String max = RedPacketUtil.fenToYuan(withdraw.getMax());
        String fixed = RedPacketUtil.fenToYuan(withdraw.getFixed());
        // Whole-yuan amounts lose their ".00": "2.00" shows as "2", while "2.50" stays as it is.
        if (min.endsWith(".00")) {
            min = min.substring(0, min.length() - 3);
        }
        if (max.endsWith(".00")) {
            max = max.substring(0, max.length() - 3);
        }
        if (fixed.endsWith(".00")) {
            fixed = fixed.substring(0, fixed.length() - 3);
        }
        // Arguments are passed in this order: count, min, max, fee, fixed, start time, end time.
        tipTv.setText(getResources().getString(R.string.cash_tips, count, min, max, withdraw.getFee(), fixed, withdraw.getStartTime(), withdraw.getEndTime()));
        tipTv.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the typed amount, computes the service fee and opens the password dialog, which is
     * limited to bank cards. The dialog's callbacks come back to this activity.
     */
    private void openPwd() {
        String money = moneyEt.getText().toString();
        if (MyUtils.isEmpty(money)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        float m = Float.valueOf(money);
        // "0" and "0.00" pass the format check, so zero is refused here.
        if (m == 0) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        if (!moneyValid(money)) {
            ToastUtils.showToastCenter("金额错误，请阅读提示信息", Toast.LENGTH_SHORT);
            return;
        }
        // Each new attempt starts polling from scratch.
        queryOrderNum = 0;
        orderId = null;
        String fixed = RedPacketUtil.fenToYuan(configDTO.getWithdraw().getFixed());
        String fee = String.valueOf(configDTO.getWithdraw().getFee());
        String msg = fixed + "元+提现金额*" + fee + "‰(千分)";
        pwdDialog = new RedPacketInputPayPasswordDialog(money, "提现", "onlyBankcard");
        // The fee is the fixed part plus a per-mille share of the amount, rounded. If fixed
        // converts to 200, the amount to 10000 and fee is 6, the result is 200 + round(10000 * 6 /
        // 1000) = 260.
        int serviceFen = RedPacketUtil.yuanToFen(fixed) + (int) Math.round(RedPacketUtil.yuanToFen(money) * Double.valueOf(fee) / 1000);
        pwdDialog.showCashLayout(msg, "\uffe5" + RedPacketUtil.fenToYuan(serviceFen));
        pwdDialog.setOnInputPwdFinish(this);
        pwdDialog.setOnPayCancel(this);
        pwdDialog.show(getSupportFragmentManager(), null);
    }

    private void queryOrder(Integer orderId) {
        cashViewModel.queryWithdrawOrder(orderId);
        // The count rises when a query is sent, so the limit checks see how many have already gone
        // out.
        queryOrderNum++;
    }

    @Override
    public void onInputPwdFinish(String pwd, Integer bankId) {
        // The text is read again when the password arrives and converted to fen for the request.
        Integer fen = RedPacketUtil.yuanToFen(moneyEt.getText().toString());
        showLoadingDialog("");
        this.bankId = bankId;
        this.pwd = pwd;
        // The password and card id are kept in fields as well as sent.
        cashViewModel.submitWithdraw(new BigDecimal(fen), bankId, pwd);
    }

    @Override
    public void onPayCancel() {
        dismissLoadingDialog();
        payFail();
    }

    private void paySuccess(WithdrawOrderResultDTO resp) {
        Integer status = resp.getStatus();
        String message = resp.getMessage();
        // With no message, status 0 gets an in-progress toast and status 1 gets a success toast.
        // Any other case shows the server message as is. Every case then closes the screen.
        if (status != null && status == 0 && MyUtils.isEmpty(message)) {
            ToastUtils.showToastCenter("提现中,请稍后查看", Toast.LENGTH_LONG);
        } else if (status != null && status == 1 && MyUtils.isEmpty(message)) {
            ToastUtils.showToastCenter("提现成功", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToastCenter(message, Toast.LENGTH_LONG);
        }
        finish();
    }

    private void payFail() {
    }

    /**
     * Returns whether the text is an acceptable amount. It checks the format, then the maximum
     * (config max capped by balance) and, for inputs longer than two characters, the minimum. All
     * comparisons are in fen.
     */
    private boolean moneyValid(String money) {
        if (MyUtils.isEmpty(money)) {
            return false;
        }
        float yuan;
        // Without config, nothing can be checked, so the screen is closed and false returned.
        if (configDTO == null || configDTO.getWithdraw() == null) {
            ToastUtils.showToastCenter("未读到系统配置，请稍后再试", Toast.LENGTH_LONG);
            finish();
            return false;
        }
        WithdrawConfigDTO withdraw = configDTO.getWithdraw();

        // Accepts 0, or up to six digits without a leading zero, optionally followed by a dot and
        // up to two decimals. "12." and "999999.99" match; "012" and "1234567" do not.
        String regex = "^((0)|([1-9][0-9]{0,5}))(([.]?)|([.][0-9]{0,2}))$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(money);
        if (!matcher.matches()) {
            return false;
        }
        try {
            yuan = Float.valueOf(money);
        } catch (Exception e) {
            return false;
        }

        // The amount in fen as a float, e.g. "12.34" gives about 1234.
        float fen = yuan * 100;
        //验证最小值
        Integer min = withdraw.getMin();
        //验证最大值
        Integer max = withdraw.getMax();
        // Defaults used in fen when the config leaves a bound out.
        if (min == null) {
            min = 200;
        }
        if (max == null) {
            max = 500000;
        }
        // The balance caps the maximum. For example, with balance 30000 and max 500000, "300.01"
        // (30001 fen) is rejected.
        if (balance != null && max > balance) {
            max = balance;
        }
        if (fen > max) {
            return false;
        }
        /**
         * 输入不超过2个字符时不校验最小值
         */
        if (money.length() <= 2) {
            // Lets short partial input such as "1" stay while typing, even below the minimum.
            return true;
        }
        if (fen < min) {
            return false;
        }

        return true;
    }


}
