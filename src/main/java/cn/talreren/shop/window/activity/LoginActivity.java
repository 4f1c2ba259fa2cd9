/*
 * Runs a phone-number and SMS-code sign-in screen. The activity checks the inputs, then passes
 * send-code and register-and-login requests to LoginViewModel. It reacts to four LiveData streams
 * observed in initViewModel: the login result, the last saved login info, the send-code state and
 * a resend countdown. The isRequestVerifyCode flag is shared by the countdown observer and the
 * phone TextWatcher, so typing cannot re-enable the send button while a countdown runs. The
 * agreement checkbox is an ImageView whose current drawable, rb_s or rb_n, serves as its checked
 * state.
 */
package cn.talreren.shop.window.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.dialog.AlertDialog;
import cn.talreren.shop.window.vm.LoginViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

import static cn.talreren.shop.model.DataLoadResultStatus.ERROR;
import static cn.talreren.shop.model.DataLoadResultStatus.LOADING;
import static cn.talreren.shop.model.DataLoadResultStatus.SUCCESS;

/**
 * 登录鉴权 Activity
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private LoginViewModel loginViewModel;

    private ClearAndAnimaEditText phoneEt, verifyCodeEt, invitationCodeEt;
    private Button sendVerifyCodeBtn, loginBtn;
    private ImageView checkboxIv;
    private TextView agreementTv;
    /**
     * True while the countdown reports a positive second count. Only the countdown observer sets
     * it, and the phone TextWatcher reads it.
     */
    private boolean isRequestVerifyCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initAgreementTv and initViewModel, because both of them and the
        // observers use the view fields it assigns.
        setContentView(R.layout.activity_login_mobile);
        initStatusBar();
        initView();
        initAgreementTv();
        initViewModel();
        kickedByOtherUser();
    }

    /**
     * 初始化状态栏为白色
     */
    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.white));
    }

    private void initView() {
        phoneEt = findViewById(R.id.phone_et);
        verifyCodeEt = findViewById(R.id.verify_code_et);
        invitationCodeEt = findViewById(R.id.invitation_code_et);

        sendVerifyCodeBtn = findViewById(R.id.send_verify_code_btn);
        loginBtn = findViewById(R.id.login_btn);
        checkboxIv = findViewById(R.id.checkbox_iv);
        agreementTv = findViewById(R.id.agreement_tv);

        //默认不能发验证码  只有手机号编辑框中有内容才能点击
        sendVerifyCodeBtn.setEnabled(false);

        //设置输入框的类型
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        verifyCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);

        sendVerifyCodeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        checkboxIv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At 11 characters the phone field gives up focus and the soft keyboard is hidden.
                // This does not block further input.
                if (s.length() == 11) {
                    phoneEt.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(phoneEt.getWindowToken(),0);
                }
                // The send button is enabled only for non-empty text with no countdown running.
                // Clearing the field disables it, and typing during a countdown keeps it disabled.
                if (s.length() > 0 && !isRequestVerifyCode) {
                    sendVerifyCodeBtn.setEnabled(true);
                } else {
                    sendVerifyCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViewModel() {
        //将LoginViewModel绑定到当前UI
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // SUCCESS toasts, opens MainActivity with result.data as the user id, and closes the
        // loading dialog. LOADING shows the dialog. ERROR logs result.code.
        loginViewModel.getRegisterAndLoginResult().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> result) {
                if (result.status == SUCCESS) {
                    showToast(R.string.login_success);
                    toMainActivity(result.data);
                    dismissLoadingDialog();
                } else if (result.status == LOADING) {
                    showLoadingDialog("");
                } else if (result.status == ERROR) {
                    MLog.d("register_and_login","register and login failed = " + result.code);
                    // 加载框关闭后再提示错误信息
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            showToastCenter(result.msg);
                        }
                    });
                }
            }
        });
        // Prefills the phone field from the last stored login. This fires the TextWatcher, so an
        // 11-digit number also hides the keyboard and enables sending.
        loginViewModel.getLastUserLoginInfo().observe(this, new Observer<UserLoginInfo>() {
            @Override
            public void onChanged(UserLoginInfo loginInfo) {
                phoneEt.setText(loginInfo.getPhoneNumber());
            }
        });
        // On success the button stays disabled from the click, and the countdown later re-enables
        // it. Any non-LOADING failure shows result.msg and re-enables the button at once so the
        // user can retry.
        loginViewModel.getSendCodeState().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> result) {
                if (result.status == SUCCESS) {
                    showToast("发送成功");
                } else if (result.status != LOADING) {
                    showToastCenter(result.msg);
                    sendVerifyCodeBtn.setEnabled(true);
                }
            }
        });

        loginViewModel.getCodeCountDown().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer second) {
                // A positive value shows e.g. "42s" and sets the flag. Zero or below restores the
                // label, clears the flag and re-enables the button.
                if (second > 0) {
                    sendVerifyCodeBtn.setText(second + "s");
                    isRequestVerifyCode = true;
                } else {
                    sendVerifyCodeBtn.setEnabled(true);
                    sendVerifyCodeBtn.setText("发送验证码");
                    isRequestVerifyCode = false;
                }
            }
        });
    }

    /**
     * Colours and links the agreement phrase inside the layout's text. The span runs from one
     * character before the phrase to five past its start, and the end is exclusive. If the phrase
     * starts at index 7, indices 6 to 11 are covered: one character before it, its four characters
     * and one after.
     */
    private void initAgreementTv() {
        String agreementString = agreementTv.getText().toString();
        SpannableString spannableString = new SpannableString(agreementTv.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff67b3ff"));
        spannableString.setSpan(colorSpan,
                agreementString.indexOf("注册条款") - 1 ,
                agreementString.indexOf("注册条款") + 5,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        // Tapping the span opens WebViewActivity with a title and url extra. updateDrawState drops
        // the default link underline and keeps the colour span's look.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title","注册条款");
                intent.putExtra("url","https://www.shop-terms.example/privacy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan,
                agreementString.indexOf("注册条款") - 1,
                agreementString.indexOf("注册条款") + 5,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        agreementTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void kickedByOtherUser() {
        // A caller that starts this screen with is_kicked_by_other_user set to true gets an alert
        // explaining the sign-out. A missing extra defaults to false.
        if (getIntent().getBooleanExtra("is_kicked_by_other_user",false)) {
            AlertDialog alertDialog = new AlertDialog(getString(R.string.login_kicked_by_other));
            alertDialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean isReceiverLogout() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_iv:
                // Toggles by comparing the current drawable's constant state with rb_n's. A match
                // switches to rb_s (checked), and anything else switches back to rb_n.
                if (checkboxIv.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.rb_n).getConstantState())) {
                    checkboxIv.setImageDrawable(getResources().getDrawable(R.drawable.rb_s));
                }else {
                    checkboxIv.setImageDrawable(getResources().getDrawable(R.drawable.rb_n));
                }
                break;
            case R.id.send_verify_code_btn:
                // Sending needs a non-empty phone number that passes Valid.isMobilPhone. Each
                // failure shows a centred toast, shakes the field and returns without a request.
                String phoneNumber = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToastCenter(R.string.login_phone_number_is_null);
                    phoneEt.setShakeAnimation();
                    return;
                }
                if (!Valid.isMobilPhone(phoneNumber)) {
                    showToastCenter(R.string.login_phone_number_INVALID);
                    phoneEt.setShakeAnimation();
                    return;
                }
                // Disabling the button before the request blocks repeat taps. The failure branch
                // of the send-code observer or the end of the countdown re-enables it.
                sendVerifyCodeBtn.setEnabled(false);
                loginViewModel.sendCode(phoneNumber);
                break;
            case R.id.login_btn:
                // Checks run in a fixed order: empty phone, phone format, empty code, then
                // agreement. The first failure returns, so only one message is shown.
                phoneNumber = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToastCenter(R.string.login_phone_number_is_null);
                    phoneEt.setShakeAnimation();
                    return;
                }
                if (!Valid.isMobilPhone(phoneNumber)) {
                    showToastCenter(R.string.login_phone_number_INVALID);
                    phoneEt.setShakeAnimation();
                    return;
                }
                String verifyCode = verifyCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToastCenter(R.string.login_code_is_null);
                    verifyCodeEt.setShakeAnimation();
                    return;
                }
                // Login is allowed only when the checkbox shows rb_s.
                if (!checkboxIv.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.rb_s).getConstantState())) {
                    showToastCenter(R.string.login_agreement_not_checked);
                    return;
                }
                // The invitation code is passed untrimmed and may be empty. It is not validated
                // here.
                String invitationCode = invitationCodeEt.getText().toString();
                loginViewModel.registerAndLogin(phoneNumber,verifyCode,invitationCode);
                break;
        }
    }

    /**
     * 登陆成功后,就进行页面跳转
     */
    private void toMainActivity(String userId) {
        Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
        intentMain.putExtra("userId", userId);
        startActivity(intentMain);
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    private void showToastCenter(@StringRes int textId) {
        showToastCenter(getResources().getString(textId),Toast.LENGTH_SHORT);
    }

    private void showToastCenter(String text) {
        showToastCenter(text,Toast.LENGTH_SHORT);
    }

    /**
     * Every centred toast goes through this overload. The string-resource and plain-text variants
     * default to LENGTH_SHORT.
     */
    private void showToastCenter(String text, int length) {
        Toast toast = Toast.makeText(LoginActivity.this, text, length);
        // CENTER_VERTICAL with zero offsets puts the toast mid-screen, away from the default
        // bottom position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the view model's countdown when the activity is destroyed.
        loginViewModel.stopCodeCountDown();
    }
}
