/*
 * Binds a bank card in two steps on one screen, switching between an info panel and a
 * verification-code panel. Creation first asks for the current user's info. A response with a cert
 * number unlocks the flow and fills any empty fields. A missing cert number or an error closes the
 * screen. next() checks the form and asks BankcardViewModel to send an SMS code, and the send-code
 * observer then swaps in the code panel. bind() confirms with the card number and code, and
 * success finishes with RESULT_OK. The panel that is visible decides both what back() does and
 * whether a send-code success switches panels.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

/**
 * 绑定银行卡
 */
public class BindBankcardByHnapayActivity extends BaseActivity implements View.OnClickListener {

    private static int REQUEST_WEB_VIEW = 180;

    private BankcardViewModel viewModel;
    private UserInfoViewModel userInfoViewModel;

    private String title = "绑定银行卡";
    private String url = "";

    private ClearAndAnimaEditText numEt, nameEt, certNoEt, mobileEt;
    private TextView titleTv, mobileTv, sendVerifyCodeTv;
    private ClearAndAnimaEditText codeCet;
    private Button nextBtn, codeNextBtn;
    private LinearLayout infoLl, codeLl;
    private ImageView leftBackIv;

    /**
     * Set true only once user info comes back with a non-empty cert number. It is still false
     * while that request is pending, so next() does nothing if tapped too early.
     */
    private boolean hasAuth = false;
    private boolean isRequestVerifyCode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_bind_bankcard_by_hnapay);

        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        infoLl = findViewById(R.id.info_ll);
        titleTv = findViewById(R.id.title_tv);
        numEt = findViewById(R.id.num_et);
        nameEt = findViewById(R.id.name_et);
        certNoEt = findViewById(R.id.cert_no_et);
        mobileEt = findViewById(R.id.mobile_et);
        nextBtn = findViewById(R.id.next_btn);
        codeLl = findViewById(R.id.code_ll);
        mobileTv = findViewById(R.id.mobile_tv);
        codeCet = findViewById(R.id.code_cet);
        sendVerifyCodeTv = findViewById(R.id.send_verify_code_tv);
        codeNextBtn = findViewById(R.id.code_next_btn);

        // The code panel starts hidden. Its visibility then marks the current step for the
        // send-code observer and for back().
        codeLl.setVisibility(View.GONE);
        mobileEt.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        titleTv.setText(title);

        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The three buttons go through onClick, which picks the action by view id. The back arrow
        // has its own listener.
        nextBtn.setOnClickListener(this);
        sendVerifyCodeTv.setOnClickListener(this);
        codeNextBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // next() and the resend tap both call sendCodeByHnapayBindCardApply, so this one observer
        // answers both.
        viewModel.getSendCodeState().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();

                    nextBtn.setEnabled(true);
                    // The panels switch only when the code panel is still hidden, which is the
                    // first send from next(). A resend made from the code panel leaves the panels
                    // as they are.
                    if (codeLl.getVisibility() == View.GONE) {
                        String tel = mobileEt.getText().toString();
                        mobileTv.setText("接收验证码:" + tel);
                        infoLl.setVisibility(View.GONE);
                        codeLl.setVisibility(View.VISIBLE);
                        titleTv.setText("验证手机号");
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else {
                    // On failure, both buttons that were disabled before the request are enabled
                    // again so the user can retry. The panel does not change.
                    dismissLoadingDialog();
                    ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);

                    sendVerifyCodeTv.setEnabled(true);
                    nextBtn.setEnabled(true);
                }
            }
        });
        viewModel.getCodeCountDown().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer countDown) {
                // Each value pushed by the view model shows as seconds left, so 60 becomes "60s".
                // The send view stays disabled until a value of 0 or below enables it and restores
                // its label.
                if (countDown > 0) {
                    sendVerifyCodeTv.setText(countDown + "s");
                    isRequestVerifyCode = true;
                } else {
                    sendVerifyCodeTv.setEnabled(true);
                    sendVerifyCodeTv.setText("获取验证码");
                    isRequestVerifyCode = false;
                }
            }
        });
        viewModel.getBindCardConfirmByHnapayResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // The toast, setResult and finish run inside the Runnable, after the loading
                    // dialog has closed. The calling screen then gets RESULT_OK.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter("绑卡成功", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();

                        }
                    });
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else {
                    // On failure the user stays on the code panel and can try another code. An
                    // empty server message is replaced by a fixed fallback text.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = result.msg;
                            if(MyUtils.isEmpty(msg)){
                                msg = "绑定银行卡失败";
                            }
                            ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto userInfoDto = result.data;
                    String authName = userInfoDto.getRealName();
                    String authIDCardNo = userInfoDto.getCertNo();
                    String authPhoneNum = userInfoDto.getAuthMobile();
                    // An empty cert number means the user has not passed real-name verification.
                    // The screen closes, and hasAuth stays false.
                    if (MyUtils.isEmpty(authIDCardNo)) {
                        ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        hasAuth = true;
                        String name = nameEt.getText().toString();
                        String idCardStr = certNoEt.getText().toString();
                        String mobileStr = mobileEt.getText().toString();
                        // Only fields the user left empty are filled. If the user already typed a
                        // phone number, a late response does not overwrite it with the verified
                        // mobile.
                        if (MyUtils.isEmpty(name)) {
                            nameEt.setText(authName);
                        }
                        if (MyUtils.isEmpty(idCardStr)) {
                            certNoEt.setText(authIDCardNo);
                        }
                        if (MyUtils.isEmpty(mobileStr)) {
                            mobileEt.setText(authPhoneNum);
                        }
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {



                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Without user info the verification check cannot be made, so the screen
                    // closes with either the server message or a fallback text.
                    String msg = result.msg;
                    if(MyUtils.isEmpty(msg)){
                        msg = "获取当前用户信息失败";
                    }
                    ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
        // The request is made only after the observer is attached in the lines above.
        userInfoViewModel.requestCurrentUserInfo();
    }

    @Override
    public void onBackPressed() {
        // System back follows the same step logic as the back arrow.
        back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_verify_code_tv) {
            // A resend from the code panel checks only the card number and the phone number. The
            // holder name and ID fields do not affect it.
            String num = numEt.getText().toString();
            String mobile = mobileEt.getText().toString();
            if (TextUtils.isEmpty(num)) {
                ToastUtils.showToastCenter("请输入银行卡号", Toast.LENGTH_SHORT);
                numEt.setShakeAnimation();
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showToastCenter("请输入手机号", Toast.LENGTH_SHORT);
                mobileEt.setShakeAnimation();
                return;
            }
            if (!Valid.isMobilPhone(mobile)) {
                ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID), Toast.LENGTH_SHORT);
                mobileEt.setShakeAnimation();
                return;
            }
            // The view is disabled before the request to block repeat taps. It is enabled again on
            // failure or when the countdown reaches zero.
            sendVerifyCodeTv.setEnabled(false);
            viewModel.sendCodeByHnapayBindCardApply(mobile, num);

        } else if (id == R.id.code_next_btn) {
            bind();
        } else if (id == R.id.next_btn) {
            next();
        }
    }

    private void next() {
        String num = numEt.getText().toString();
        String name = nameEt.getText().toString();
        String mobile = mobileEt.getText().toString();
        String idCardStr = certNoEt.getText().toString();
        if (!hasAuth) {
            // If user info has arrived and hasAuth is still false, the verification check did not
            // pass. The screen then closes, just as the observer does.
            DataLoadResult<UserInfoDto> userInfo = userInfoViewModel.getCurrentUserInfoResult().getValue();
            if (userInfo == null || userInfo.status == DataLoadResultStatus.LOADING) {
                return;
            }
            ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // The checks run in this order: card number, holder name, phone present, phone format, ID
        // number. The first field that fails is shaken, and nothing is sent.
        if (TextUtils.isEmpty(num)) {
            ToastUtils.showToastCenter("请输入银行卡号", Toast.LENGTH_SHORT);
            numEt.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastCenter("请输入持卡人", Toast.LENGTH_SHORT);
            nameEt.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToastCenter("请输入手机号", Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }
        if (!Valid.isMobilPhone(mobile)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID), Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(idCardStr)) {
            ToastUtils.showToastCenter("请输入身份证号", Toast.LENGTH_SHORT);
            certNoEt.setShakeAnimation();
            return;
        }
        // The send-code observer closes this dialog on both success and failure.
        showLoadingDialog("");

        // Next and send stay disabled until the observer answers, which stops duplicate code
        // requests. The code field is cleared so a code from an earlier attempt is not submitted.
        nextBtn.setEnabled(false);
        codeCet.setText("");
        sendVerifyCodeTv.setEnabled(false);
        viewModel.sendCodeByHnapayBindCardApply(mobile, num);
    }

    /**
     * Confirms the binding with the card number from the info panel and the typed code. Only those
     * two fields are checked here. The confirm observer closes the loading dialog.
     */
    private void bind() {
        String num = numEt.getText().toString();
        String name = nameEt.getText().toString();
        String mobile = mobileEt.getText().toString();
        String idCardStr = certNoEt.getText().toString();
        String code = codeCet.getText().toString();

        if (TextUtils.isEmpty(num)) {
            ToastUtils.showToastCenter("请输入银行卡号", Toast.LENGTH_SHORT);
            numEt.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastCenter("请输入验证码", Toast.LENGTH_SHORT);
            codeCet.setShakeAnimation();
            return;
        }
        showLoadingDialog("");

        viewModel.bindCardConfirmByHnapay(num, code);
    }

    private void back() {
        // From the info panel, back closes the screen. From the code panel, it returns to the info
        // panel, stops the countdown held in the view model and restores the original title.
        if (infoLl.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            codeLl.setVisibility(View.GONE);
            viewModel.stopCodeCountDown();
            infoLl.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
    }
}
