/*
 * Shows whether the current user has passed real-name verification, and submits name, ID number
 * and phone when they have not. onCreate reads the H5 flag, hides both panels and requests the
 * user's info under a loading dialog. updateView then shows the edit form when no certificate
 * number is stored, or masked details otherwise. A verification reply of 1 triggers a new info
 * request, which refreshes the display through the same observer. When opened from H5 and a
 * certificate number is present, the bank-card screen is started for result. Its return finishes
 * this screen, and finish reports RESULT_OK whenever the H5 flag is set.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.utils.HideDataUtil;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

/**
 * 实名认证
 * 从H5进入且当前用户已实名认证时，跳转到 绑定卡页面{@link BindBankcardByHnapayActivity}
 */
public class RealNameAuthActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RealNameAuthActivity.class.getSimpleName();

    /**
     * Matched in onActivityResult to recognise the return from the bank-card screen.
     */
    private static final int REQUEST_BIND_BANKCARD = 0xd0;

    private String currentUserId;//当前用户id
    private ClearAndAnimaEditText nameEt, numberEt, mobileEt;
    private TextView nameTv, numberTv, mobileTv;
    private Button confirmBtn;

    private LinearLayout editLl;
    private LinearLayout showLl;

    private UserInfoViewModel userInfoViewModel;

    /**
     * Read from the "plugin_from_h5" extra, and false when the extra or intent is absent. It
     * enables the automatic jump to the bank-card page and the RESULT_OK set in finish.
     */
    private boolean fromH5 = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_real_name_auth);


        initStatusBar();

        Intent intent = getIntent();
        // A missing intent or extra leaves fromH5 false, which turns off both the automatic
        // bank-card jump and the RESULT_OK in finish.
        if (intent != null) {
            fromH5 = intent.getBooleanExtra("plugin_from_h5", false);
        }
        currentUserId = ImCurrentUserUtil.getUserId();

        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);

        editLl = findViewById(R.id.edit_ll);
        showLl = findViewById(R.id.show_ll);

        nameEt = findViewById(R.id.name_et);
        numberEt = findViewById(R.id.number_et);
        mobileEt = findViewById(R.id.mobile_et);

        confirmBtn = findViewById(R.id.confirm_btn);

        nameTv = findViewById(R.id.name_tv);
        numberTv = findViewById(R.id.number_tv);
        mobileTv = findViewById(R.id.mobile_tv);

        mobileEt.setInputType(InputType.TYPE_CLASS_PHONE);

        showInit();

        confirmBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> resource) {
                // The initial load and the re-fetch after a successful verification both arrive
                // here. That is why a fresh verification done from H5 also leads straight to the
                // bank-card screen.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();

                    UserInfoDto userInfoDto = resource.data;
                    updateView(resource.data);
                    //如果是从h5端进入这个页面的，且当前用户已经实名认证过了，就跳转到 添加银行卡的页面
                    if (fromH5 && userInfoDto != null && MyUtils.isNotEmpty(userInfoDto.getCertNo())) {
                        toBindBankcardForResult();
                    }


                } else if (resource.status == DataLoadResultStatus.LOADING) {

                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    int code = resource.code;
                    MLog.d(TAG, "获取当前用户信息失败 code= " + code);
                    dismissLoadingDialog(new Runnable() {
                    @Override
                    public void run() {
                        String msg = resource.msg;
                        msg = MyUtils.isEmpty(msg) ? "获取当前用户信息失败" : msg;
                        ToastUtils.showToastCenter(msg,Toast.LENGTH_SHORT);
                    }
                });

                }
            }
        });


        userInfoViewModel.getRealityResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> resource) {
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            // The reply data is compared with 1. Any other value toasts a failure
                            // and leaves the form as it was. A value of 1 re-requests the user
                            // info so the masked panel replaces the form.
                            if (resource.data == 1) {
                                //实名认证成功之后，需要重新获取当前用户的信息，来更新显示
                                userInfoViewModel.requestCurrentUserInfo();
                            } else {
                                dismissLoadingDialog();
                                ToastUtils.showToastCenter("实名认证失败",Toast.LENGTH_SHORT);
                            }
                        }
                    });

                } else if (resource.status == DataLoadResultStatus.LOADING) {

                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    int code = resource.code;
                    MLog.d(TAG, "实名认证失败 code= " + code);
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = resource.msg;
                            msg = MyUtils.isEmpty(msg) ? "实名认证失败" : msg;
                            ToastUtils.showToastCenter(msg,Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });

        // The dialog opened here is closed by the user-info observer on SUCCESS or ERROR.
        showLoadingDialog("");
        userInfoViewModel.requestCurrentUserInfo();
    }


    private void toBindBankcardForResult() {
        Intent intent = new Intent(this, BindBankcardByHnapayActivity.class);
        startActivityForResult(intent, REQUEST_BIND_BANKCARD);
    }

    /**
     * 更新显示
     */
    private void updateView(UserInfoDto userInfoDto) {
        // Only the certificate number decides the state: an empty certNo means unverified, even
        // when a name or phone is present.
        String name = userInfoDto.getRealName();
        String certNo = userInfoDto.getCertNo();//这是身份证号码
        String authMobile = userInfoDto.getAuthMobile();//这是实名认证的手机号码

        if(MyUtils.isEmpty(certNo)){// 未实名认证
            showNoReal();
        }else {
            showRealAlready(name, certNo, authMobile);
        }

    }

    /**
     * 默认显示的两个框都隐藏，等待获取完后台数据之后显示响应的frame
     */
    private void showInit() {
        // Hiding both panels keeps the form and the details from showing before the first info
        // result decides which one applies.
        editLl.setVisibility(View.GONE);
        showLl.setVisibility(View.GONE);
    }

    /**
     * 显示 未实名认证 的页面
     */
    private void showNoReal() {
        editLl.setVisibility(View.VISIBLE);
        showLl.setVisibility(View.GONE);
        nameEt.setEnabled(true);
        numberEt.setEnabled(true);
        mobileEt.setEnabled(true);
        confirmBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 显示 已经实名认证 的页面
     */
    private void showRealAlready(String name, String number, String mobile) {
        // Name and ID number go through HideDataUtil before display; the authenticated phone
        // number is shown unchanged.
        editLl.setVisibility(View.GONE);
        showLl.setVisibility(View.VISIBLE);
        //对用户的姓名-认证的身份证号码进行脱敏处理
        nameTv.setText(HideDataUtil.hideName(name));
        numberTv.setText(HideDataUtil.hideCardNo(number));
        mobileTv.setText(mobile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.confirm_btn:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // Checks run in order: name, ID number, phone empty, phone format. Each failure toasts,
        // shakes its field and stops. The ID number is only checked for being non-empty here.
        String realName = nameEt.getText().toString().trim();
        String cardNumber = numberEt.getText().toString().trim();
        String mobile = mobileEt.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.real_name_auth_name_is_null),Toast.LENGTH_SHORT);
            nameEt.setShakeAnimation();
            return;
        }

        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.real_name_auth_cert_is_null),Toast.LENGTH_SHORT);
            numberEt.setShakeAnimation();
            return;
        }

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_is_null),Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }

        if (!Valid.isMobilPhone(mobile)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID),Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }

        showLoadingDialog("");
        userInfoViewModel.reality(realName, cardNumber, mobile);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the bank-card screen closes this one, whatever resultCode it carries, so
        // the user lands back on the caller.
        if(requestCode == REQUEST_BIND_BANKCARD){
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Back is routed through finish so that the RESULT_OK rule below also applies when leaving
        // this way.
        finish();

    }
    @Override
    public void finish() {
        // RESULT_OK depends only on fromH5. For example, pressing back before verifying still
        // reports OK to an H5 caller.
        if(fromH5){
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
