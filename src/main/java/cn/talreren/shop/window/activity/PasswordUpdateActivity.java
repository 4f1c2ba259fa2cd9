/*
 * Lets a signed-in user change their password. The submit click checks the three fields in a fixed
 * order and stops at the first failing check, with a centred toast and a shake on the field at
 * fault. Only when every check passes does it show a loading dialog and call
 * PasswordUpdateViewModel.changePassword. The change-password LiveData, observed from onCreate,
 * closes that dialog on the first result that is not LOADING. It then either finishes the screen
 * on success or shows the returned message.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.vm.PasswordUpdateViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.StatusBarUtil;

public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PasswordUpdateActivity.class.getSimpleName();
    private ClearAndAnimaEditText oldPasswordEt;
    private Button submitBtn;
    private ClearAndAnimaEditText pwd1Et;
    private ClearAndAnimaEditText pwd2Et;
    private boolean isRequestVerifyCode = false;

    private PasswordUpdateViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_password_update);
        initStatusBar();
        // The layout must already be set, because initView looks up its fields with findViewById
        // and they would be null otherwise.
        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        oldPasswordEt = findViewById(R.id.old_password_et);
        pwd1Et = findViewById(R.id.pwd1_et);
        pwd2Et = findViewById(R.id.pwd2_et);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        // The view model is scoped to this activity, so the observer below is bound to the
        // activity lifecycle and detaches when the activity is destroyed.
        viewModel = ViewModelProviders.of(this).get(PasswordUpdateViewModel.class);
        viewModel.getChangePasswordResult().observe(this, new Observer<DataLoadResult<Res>>() {
            @Override
            public void onChanged(DataLoadResult<Res> result) {
                // LOADING results are ignored because the submit click has already shown the
                // dialog. Every other status closes the dialog, and a null or empty message shows
                // no toast.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    showToast("修改成功");
                    finish();
                } else if (result.status != DataLoadResultStatus.LOADING) {
                    dismissLoadingDialog();
                    if (MyUtils.isNotEmpty(result.msg)) {
                        ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.submit_btn:
                // All three values are trimmed before the checks. For example, " abc def " becomes
                // "abc def" and fails the space check, while " abcdef " passes as "abcdef".
                String oldPwd = oldPasswordEt.getText().toString().trim();
                String pwd1 = pwd1Et.getText().toString().trim();
                String pwd2 = pwd2Et.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtils.showToastCenter("原密码不能为空", Toast.LENGTH_SHORT);
                    oldPasswordEt.setShakeAnimation();
                } else if (TextUtils.isEmpty(pwd1)) {
                    ToastUtils.showToastCenter("新密码不能为空", Toast.LENGTH_SHORT);
                    pwd1Et.setShakeAnimation();
                } else if (pwd1.contains(" ")) {
                    ToastUtils.showToastCenter("新密码不能包含空格", Toast.LENGTH_SHORT);
                    pwd1Et.setShakeAnimation();
                } else if (pwd1.length() < 6 || pwd1.length() > 16) {
                    showToast(R.string.login_toast_passwords_invalid);
                    pwd1Et.setShakeAnimation();
                } else if (oldPwd.equals(pwd1)) {
                    ToastUtils.showToastCenter("原密码与新密码不能相同", Toast.LENGTH_SHORT);
                    pwd1Et.setShakeAnimation();
                } else if (!pwd1.equals(pwd2)) {
                    ToastUtils.showToastCenter("确认密码与新密码不相同", Toast.LENGTH_SHORT);
                    pwd2Et.setShakeAnimation();
                } else {
                    // The dialog stays up until the observer in initViewModel receives a
                    // non-LOADING result.
                    showLoadingDialog("");
                    // Only the trimmed old and new values are sent; pwd2 was used solely for the
                    // match check.
                    viewModel.changePassword(oldPwd, pwd1);
                }
                break;
        }
    }
}
