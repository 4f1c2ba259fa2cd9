/*
 * Runs a bank-card recharge through BankcardViewModel on one screen with two panels switched by
 * visibility. The amount panel checks the yuan amount and opens the pay-password dialog, and that
 * dialog's callback submits the order. A successful submit shows the SMS-code panel, where the
 * code confirms the order. After a successful confirm, the order status is queried once a second
 * until it reports 1 or a retry cap is hit, then a toast reports the outcome and the page closes.
 * Fields carry state between steps: orderId, the saved card id and password, and the query count.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡充值界面（Hnapay）
 * */
public class RechargeByHnapayActivity extends BaseActivity implements View.OnClickListener, RedPacketInputPayPasswordDialog.OnInputPwdFinish, RedPacketInputPayPasswordDialog.OnPayCancel {

    private static final String TAG = "RechargeByHnapayActivity";
    /**
     * Hnapay bank-card recharge in two pages: the info page takes the amount and pay password, and the
     * code page takes the SMS code, confirms, then polls the order status.
     */
    private LinearLayout infoLl;
    private EditText moneyEt;
    private TextView money1Tv;
    private TextView money2Tv;
    private TextView money3Tv;
    private TextView money4Tv;
    private TextView balanceTv;
    private Button rechargeBtn;
    private List<TextView> moneyTvList = new ArrayList<>();
    private UserInfoViewModel userInfoViewModel;
    private BankcardViewModel bankcardViewModel;
    private RedPacketInputPayPasswordDialog pwdDialog;

    /**
     * Set true only when the user-info load succeeds with a cert number. It stays false while that
     * load is pending or has failed, and the recharge button treats false as not verified.
     */
    private boolean isRealNameAuth; // 是否已经实名认证
    private String currentUserId;

    private LinearLayout codeLl;
    private ClearAndAnimaEditText codeCet;
    private TextView sendVerifyCodeTv;
    private Button codeNextBtn;

    /**
     * Counts status queries sent for the current order. openPwd resets it to zero before each new
     * attempt. The query observer reads it to cap polling at 5 for pending replies and 10 for
     * errors.
     */
    private int queryOrderNum = 0;// 查询订单次数
    /**
     * Set from the submit result and sent by both confirmPay and queryOrder. Null means no order
     * exists yet for this attempt.
     */
    private Integer orderId = null; // 用于确认充值订单号
    /**
     * Card id and pay password from the password dialog, kept so the resend-code tap can submit
     * again without reopening the dialog.
     */
    private Integer bankId;
    private String pwd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_recharge_hnapay);
        initStatusBar();
        currentUserId = ImCurrentUserUtil.getUserId();
        // initView runs before initViewModel because the observers registered there write to
        // balanceTv, sendVerifyCodeTv and the two panels, which must already be bound.
        initView();
        initViewModel();
    }

    private void initStatusBar(){

        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView(){
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        infoLl = findViewById(R.id.info_ll);
        moneyEt = findViewById(R.id.money_et);
        money1Tv = findViewById(R.id.money1_tv);
        money2Tv = findViewById(R.id.money2_tv);
        money3Tv = findViewById(R.id.money3_tv);
        money4Tv = findViewById(R.id.money4_tv);
        balanceTv = findViewById(R.id.balance_tv);
        rechargeBtn = findViewById(R.id.recharege_btn);

        codeLl = findViewById(R.id.code_ll);
        codeCet = findViewById(R.id.code_cet);
        sendVerifyCodeTv = findViewById(R.id.send_verify_code_tv);
        codeNextBtn = findViewById(R.id.code_next_btn);

        // The code panel starts hidden. Whether infoLl or codeLl is visible is the only page
        // state, and both back() and the submit observer decide by it.
        codeLl.setVisibility(View.GONE);

        moneyTvList.add(money1Tv);
        moneyTvList.add(money2Tv);
        moneyTvList.add(money3Tv);
        moneyTvList.add(money4Tv);

        money1Tv.setOnClickListener(this);
        money2Tv.setOnClickListener(this);
        money3Tv.setOnClickListener(this);
        money4Tv.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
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
                // If the whole text no longer passes Valid.isRechargeMoney, its last character is
                // dropped. Editing s inside afterTextChanged calls this watcher again, so trimming
                // repeats until the text passes or is empty.
                if(s.length() > 0){
                    int pos = s.length() - 1;
                    if(!Valid.isRechargeMoney(s.toString())){
                        s.delete(pos, pos + 1);
                    }
                }
            }
        });
    }

    private void initViewModel(){

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                if(result.status == DataLoadResultStatus.SUCCESS){
                    UserInfoDto info = result.data;
                    // The balance arrives as an integer in fen and is shown in yuan via
                    // RedPacketUtil.fenToYuan. A null balance leaves the label unchanged.
                    Integer allFenMoney = info.getBalance();
                    if(allFenMoney != null){
                        String allYuanMoney = RedPacketUtil.fenToYuan(allFenMoney);
                        balanceTv.setText("当前余额：¥"+allYuanMoney);
                    }
                    // Without a cert number, the user is told to verify identity first and the
                    // page closes at once.
                    if(MyUtils.isEmpty(info.getCertNo())){
                        ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                        RechargeByHnapayActivity.this.finish();
                    }else{
                        isRealNameAuth = true;
                    }
                }else if(result.status == DataLoadResultStatus.LOADING){

                }else if(result.status == DataLoadResultStatus.ERROR){

                }
            }
        });
        userInfoViewModel.requestCurrentUserInfo();


        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);

        bankcardViewModel.getCodeCountDown().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // The countdown drives the resend label. A positive count shows the seconds left,
                // and zero or below re-enables the button that the submit path disabled.
                if(count > 0){
                    sendVerifyCodeTv.setText(count + "s");
                }else{
                    sendVerifyCodeTv.setEnabled(true);
                    sendVerifyCodeTv.setText("获取验证码");
                }
            }
        });

        bankcardViewModel.getSubmitPayByHnapayResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(@Nullable DataLoadResult<Integer> result) {
                if(result.status == DataLoadResultStatus.SUCCESS){
                    // The order id returned here is the one used by confirmPay and by status
                    // polling. A resend replaces it with the newer order's id.
                    orderId = result.data;
                    dismissLoadingDialog();
                    // 已经发起支付，切换页面
                    if(codeLl.getVisibility() == View.GONE){
                        infoLl.setVisibility(View.GONE);
                        codeLl.setVisibility(View.VISIBLE);
                    }
                }else if(result.status == DataLoadResultStatus.LOADING){

                }else if(result.status == DataLoadResultStatus.ERROR){
                    dismissLoadingDialog();
                    String errorMsg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(errorMsg) ? "发起支付失败":errorMsg, Toast.LENGTH_SHORT);
                    // Re-enable sending so the user can retry the submit after this failure.
                    sendVerifyCodeTv.setEnabled(true);
                    payFail();
                }
            }
        });


        bankcardViewModel.getConfirmPayByHnapayResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(@Nullable DataLoadResult<Void> result) {
                if(result.status == DataLoadResultStatus.SUCCESS){
                    // A successful confirm does not carry the final state, so the first status
                    // query is sent one second later. The query observer takes over polling from
                    // there.
                    delayExec(new Runnable() {
                        @Override
                        public void run() {
                            queryOrder(orderId);
                        }
                    }, 1000);
                }else if(result.status == DataLoadResultStatus.LOADING){

                }else if(result.status == DataLoadResultStatus.ERROR){
                    dismissLoadingDialog();
                    String errorMsg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(errorMsg) ? "确认支付失败":errorMsg, Toast.LENGTH_SHORT);
                    payFail();
                }
            }
        });

        bankcardViewModel.getQueryOrderResult().observe(this, new Observer<DataLoadResult<PayOrderResultDTO>>() {
            @Override
            public void onChanged(@Nullable DataLoadResult<PayOrderResultDTO> result) {
                if(result.status == DataLoadResultStatus.SUCCESS){
                    // Worked case: each queryOrder call raises the count, so the first query makes
                    // it 1. While the status is not 1 and the count is under 5, another query
                    // follows a second later. With only successful replies, at most five queries
                    // run, and the last non-final result goes to paySuccess.
                    if(result.data.getStatus() != 1){
                        if(queryOrderNum < 5 && orderId != null){
                            delayExec(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrder(orderId);
                                }
                            }, 1000); // 每秒查询一次支付结果，最多查询5次
                        }else{
                            dismissLoadingDialog();
                            paySuccess(result.data);
                        }
                    }else{
                        // 支付成功结束查询
                        dismissLoadingDialog();
                        paySuccess(result.data);
                    }

                }else if(result.status == DataLoadResultStatus.LOADING){

                }else if(result.status == DataLoadResultStatus.ERROR){
                    // Failed queries retry on the same counter but with a cap of 10, so errors can
                    // keep polling going until ten queries have been sent. Only then is the server
                    // message shown.
                    if(queryOrderNum < 10 && orderId != null){
                        delayExec(new Runnable() {
                            @Override
                            public void run() {
                                queryOrder(orderId);
                            }
                        }, 1000);
                    }else{
                        dismissLoadingDialog();
                        String errorMsg = result.msg;
                        ToastUtils.showToastCenter(errorMsg, Toast.LENGTH_LONG);
                        payFail();
                    }
                }
            }
        });
    }

    // 查询订单
    private void queryOrder(Integer id){
        // Raises the shared counter on every call, so the limit checks in the query observer see
        // how many queries this attempt has sent.
        bankcardViewModel.queryOrder(id);
        queryOrderNum ++;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.left_back_iv:
                back();
                break;
            case R.id.money1_tv:
            case R.id.money2_tv:
            case R.id.money3_tv:
            case R.id.money4_tv:
                clickMoneyTv(v);
                break;
            case R.id.recharege_btn:

                // The flag is set only by a successful user-info load, so a tap before that load
                // finishes also closes the page.
                if (!isRealNameAuth) {
                    ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    openPwd();
                }
                break;
            case R.id.send_verify_code_tv:
                // Resend repeats the whole submit with the bankId and pwd saved by
                // onInputPwdFinish. The button stays disabled until the submit fails or the
                // countdown reaches zero.
                sendVerifyCodeTv.setEnabled(false);
                Integer fenMoney = RedPacketUtil.yuanToFen(moneyEt.getText().toString());
                showLoadingDialog("");
                bankcardViewModel.submitPayByHnapay(new BigDecimal(fenMoney), bankId, pwd);
                break;
            case R.id.code_next_btn:
                confirmPay();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    // 点击充值金额
    private void clickMoneyTv(View v){
        int id = v.getId();
        for(TextView tv : moneyTvList){
            if(id == tv.getId()){
                tv.setBackgroundResource(R.drawable.rp_recharge_money_blue);
            }else{
                tv.setBackgroundResource(R.drawable.rp_recharge_money_white);
            }
        }

        // Copying the preset's text into moneyEt runs it through the same watcher as typed input.
        moneyEt.setText(((TextView)v).getText());
    }

    // 打开密码框
    private void openPwd(){

        String moneyStr = moneyEt.getText().toString();
        if(MyUtils.isEmpty(moneyStr)){
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }

        // Catches inputs such as 0 or 0.00, which pass the empty check but hold no amount.
        if(Float.valueOf(moneyStr).floatValue() == 0f){
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }

        if (!Valid.isRechargeMoney(moneyStr)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money_error), Toast.LENGTH_SHORT);
            return;
        }
        // Each new attempt starts with no order and a zero query count, so an id left from an
        // earlier attempt is not confirmed or polled.
        queryOrderNum = 0;
        orderId = null;
        pwdDialog = new RedPacketInputPayPasswordDialog(moneyStr, "充值", "onlyBankcard");
        pwdDialog.setOnInputPwdFinish(this);
        pwdDialog.setOnPayCancel(this);
        pwdDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * 确认支付
     * */
    private void confirmPay(){

        String code = codeCet.getText().toString();

        // orderId is filled only by a successful submit, so this blocks confirming before an order
        // exists.
        if(orderId == null){
            ToastUtils.showToastCenter("订单id不能为空", Toast.LENGTH_SHORT);
            return;
        }

        if(TextUtils.isEmpty(code)){
            ToastUtils.showToastCenter("请输入验证码", Toast.LENGTH_SHORT);
            codeCet.setShakeAnimation();
            return;
        }

        showLoadingDialog("");
        bankcardViewModel.confirmPayByHnapay(orderId, code);
    }

    @Override
    public void onInputPwdFinish(String pwd, Integer id) {
        // The amount is read again from moneyEt, converted with RedPacketUtil.yuanToFen, then
        // wrapped in a BigDecimal for the submit call.
        Integer fenMoney = RedPacketUtil.yuanToFen(moneyEt.getText().toString());
        showLoadingDialog("");
        // Stored for the resend path in onClick, which submits again without showing the dialog.
        this.bankId = id;
        this.pwd = pwd;
        // Sending stays disabled while the submit is in flight. The submit error handler or the
        // countdown reaching zero enables it again.
        sendVerifyCodeTv.setEnabled(false);
        bankcardViewModel.submitPayByHnapay(new BigDecimal(fenMoney), id, pwd);
    }

    @Override
    public void onPayCancel() {
        dismissLoadingDialog();
        payFail();
    }



    private void payFail(){

    }

    private void paySuccess(PayOrderResultDTO data){
        // Status 0 with no message means still processing, and status 1 with no message means
        // success. Any other case shows the message as is, and the page closes in every case.
        Integer status = data.getStatus();
        String message = data.getMessage();

        if(status != null && status == 0 && MyUtils.isEmpty(message)){
            ToastUtils.showToastCenter("充值中,请稍后查看", Toast.LENGTH_LONG);
        }else if(status != null && status == 1 && MyUtils.isEmpty(message)){
            ToastUtils.showToastCenter("充值成功", Toast.LENGTH_LONG);
        }else{
            ToastUtils.showToastCenter(message, Toast.LENGTH_LONG);
        }
        finish();
    }

    private void back(){

        // From the info panel, back leaves the page. From the code panel, it returns to the info
        // panel, clears the entered code and stops the resend countdown.
        if(infoLl.getVisibility() == View.VISIBLE){
            finish();
        }else{
            codeLl.setVisibility(View.GONE);
            codeCet.setText("");
            bankcardViewModel.stopCodeCountDown();
            infoLl.setVisibility(View.VISIBLE);
        }

    }
}
