/*
 * Lets the user change the payment password after confirming a phone number with an SMS code.
 * onCreate lays out the views, then subscribes to three PayPasswordViewModel LiveData streams:
 * send-code result, code countdown and change result. The send-code button's enabled state is
 * shared between the phone TextWatcher, the countdown observer and the send-code error path, with
 * isRequestVerifyCode telling the watcher whether a countdown is running. Submit checks the fields
 * in a fixed order, shows a loading dialog and calls changePayPassword. The result observer
 * dismisses that dialog, then either toasts and finishes or shows the error message.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.viewmodel.PayPasswordViewModel;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

/**
 * 修改支付密码
 */
public class PayPasswordChangeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PayPasswordChangeActivity.class.getSimpleName();
    private ClearAndAnimaEditText phoneEt, codeEt, pwd1Et, pwd2Et;
    private TextView sendVerifyCodeTv;
    private Button submitBtn;

    /**
     * True while the countdown stream reports a positive value. The phone watcher reads it so that
     * editing the number mid-countdown cannot re-enable the send button.
     */
    private boolean isRequestVerifyCode = false;

    private PayPasswordViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_change_pay_password);

        initStatusBar();
        // initView must run before initViewModel, because every observer writes to
        // sendVerifyCodeTv, which is assigned in initView.
        initView();
        initViewModel();
    }


    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        phoneEt = findViewById(R.id.phone_et);
        codeEt = findViewById(R.id.code_cet);
        sendVerifyCodeTv = findViewById(R.id.send_verify_code_tv);
        pwd1Et = findViewById(R.id.pwd1_et);
        pwd2Et = findViewById(R.id.pwd2_et);
        submitBtn = findViewById(R.id.submit_btn);
        // The send button starts disabled. The watcher enables it once the phone field has text,
        // and the countdown end or a send error enables it again later.
        sendVerifyCodeTv.setEnabled(false);
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        // The number class combined with the password variation gives a digit keypad and masks the
        // typed digits in both password fields.
        pwd1Et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwd2Et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        sendVerifyCodeTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当完全输入11位手机号码之后，隐藏键盘，有助于输入验证码
                if (s.length() == 11) {
                    phoneEt.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
                }
                //获取短信验证码按钮
                if (s.length() > 0 && !isRequestVerifyCode) {
                    sendVerifyCodeTv.setEnabled(true);
                } else {
                    sendVerifyCodeTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PayPasswordViewModel.class);
        //发送短信验证码结果
        viewModel.getSendCodeState().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> resource) {
                // Success only toasts; the button stays disabled and the label is then driven by
                // the countdown stream. On failure the button is re-enabled so the user can retry,
                // since the click handler disabled it. LOADING is deliberately ignored.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    showToast("发送成功");
                } else if (resource.status == DataLoadResultStatus.LOADING) {
                } else {
                    ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                    sendVerifyCodeTv.setEnabled(true);
                }
            }
        });
        //短信验证码倒计时
        viewModel.getCodeCountDown().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive value such as 59 shows "59s" and marks a countdown as running. Zero
                // or less restores the label, re-enables the button and clears the flag.
                if (integer > 0) {
                    sendVerifyCodeTv.setText(integer + "s");
                    isRequestVerifyCode = true;
                } else {
                    sendVerifyCodeTv.setEnabled(true);
                    sendVerifyCodeTv.setText("获取验证码");
                    isRequestVerifyCode = false;//倒计时完毕，改回可以请求验证码的标志
                }
            }
        });
        //修改结果
        viewModel.getChangePayPasswordResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> resource) {
                // The toast and finish are handed to dismissLoadingDialog as a Runnable instead of
                // being run directly.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter("修改成功",Toast.LENGTH_SHORT);
                            finish();
                        }
                    });

                } else if (resource.status == DataLoadResultStatus.LOADING) {

                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    // The numeric code is only logged. The user sees the server message, or a
                    // fixed failure text when it is empty.
                    int code = resource.code;
                    MLog.d(TAG, "修改密码失败 = " + code);
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = resource.msg;
                            msg = MyUtils.isEmpty(msg)? "修改密码失败": msg;
                            ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.send_verify_code_tv://发送短信验证码
                // The trimmed number must be non-empty and pass Valid.isMobilPhone. The button is
                // disabled before the request so repeated taps do not send twice; the error branch
                // or the countdown end re-enables it.
                String phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_is_null),Toast.LENGTH_SHORT);
                    return;
                }
                if (!Valid.isMobilPhone(phone)) {
                    ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID),Toast.LENGTH_SHORT);
                    return;
                }
                sendVerifyCodeTv.setEnabled(false);
                viewModel.sendCode(phone);
                break;
            case R.id.submit_btn://提交
                // Checks run in order: phone empty, phone format, code empty, password rule,
                // confirmation match. The first failure toasts, shakes that field and returns, so
                // only one error shows at a time. The code is only checked for being non-empty.
                String realPhone = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                String pwd1 = pwd1Et.getText().toString().trim();
                String pwd2 = pwd2Et.getText().toString().trim();
                if (TextUtils.isEmpty(realPhone)) {
                    ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_is_null),Toast.LENGTH_SHORT);
                    phoneEt.setShakeAnimation();
                    return;
                }

                if (!Valid.isMobilPhone(realPhone)) {
                    ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID),Toast.LENGTH_SHORT);
                    phoneEt.setShakeAnimation();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastCenter(getResources().getString(R.string.login_code_is_null),Toast.LENGTH_SHORT);
                    codeEt.setShakeAnimation();
                    return;
                }
                //支付密码6位纯数字
                if (!Valid.isPayPassword(pwd1)) {
                    ToastUtils.showToastCenter("支付密码只能是数字，且必须是6位",Toast.LENGTH_SHORT);
                    pwd1Et.setShakeAnimation();
                    return;
                }

                // pwd2 is only compared with pwd1 after both are trimmed; if they are equal it
                // already satisfies the same rule as pwd1.
                if (!pwd1.equals(pwd2)) {
                    ToastUtils.showToastCenter("两次密码不相同",Toast.LENGTH_SHORT);
                    pwd2Et.setShakeAnimation();
                    return;
                }

                // The dialog opened here is closed only by the change-result observer, on SUCCESS
                // or ERROR.
                showLoadingDialog("");
                viewModel.changePayPassword(realPhone, code, pwd1);
                break;
            default:
                break;
        }
    }

}
