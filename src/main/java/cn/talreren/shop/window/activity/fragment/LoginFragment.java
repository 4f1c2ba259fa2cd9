/*
 * Runs a phone-and-password login screen. It checks input locally when the login button is tapped
 * and passes valid credentials to a LoginViewModel that it shares with the host activity. The view
 * model reports progress through a DataLoadResult LiveData, and this fragment turns each result
 * into a loading dialog, an error toast or a switch to MainActivity carrying the returned user id.
 * A second LiveData fills in the phone field from the last saved login. The agreement checkbox has
 * no boolean field: its state is whichever drawable the ImageView shows.
 */
package cn.talreren.shop.window.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.MainActivity;
import cn.talreren.shop.window.activity.WebViewActivity;
import cn.talreren.shop.window.vm.LoginViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

public class LoginFragment extends BaseFragment {

    /**
     * Obtained with getActivity() as the scope, so other fragments in the same activity receive
     * this same instance and its LiveData.
     */
    private LoginViewModel loginViewModel;
    private ClearAndAnimaEditText phoneEt;
    private ClearAndAnimaEditText passwordEt;
    private LinearLayout agreementLl;
    private ImageView checkboxIv;
    private TextView agreementTv;
    private TextView serviceTv;
    private TextView privacyTv;

    private Button loginBtn;

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        phoneEt = findView(R.id.phone_et);
        passwordEt = findView(R.id.password_et);
        agreementLl = findView(R.id.agreement_ll);
        checkboxIv = findView(R.id.checkbox_iv, true);
        agreementTv = findView(R.id.agreement_tv, true);
        serviceTv = findView(R.id.service_tv, true);
        privacyTv = findView(R.id.privacy_tv, true);
        loginBtn = findView(R.id.login_btn, true);
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide the keyboard once a full 11-digit phone number has been entered
                if (s.length() == 11) {
                    phoneEt.clearFocus();
                    // Focus is cleared before the keyboard is hidden with the field's window
                    // token.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onInitViewModel() {
        loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
        // The fragment is the lifecycle owner, so LiveData delivers changes only while it is at
        // least started and drops the observer when it is destroyed.
        loginViewModel.getLoginResult().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(final DataLoadResult<String> resource) {
                // On success the activity is finished inside toMain before dismissLoadingDialog
                // runs, so the dialog is closed after navigation has started.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    showToast(R.string.login_success);
                    toMain(resource.data);
                    dismissLoadingDialog();
                } else if (resource.status == DataLoadResultStatus.LOADING) {
                    // Each LOADING value calls showLoadingDialog again, with an empty message.
                    showLoadingDialog("");
                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    MLog.d("login", "login failed = " + resource.code);
                    // The error toast is the dismissal callback, so it shows after the dialog
                    // closes; resource.code only goes to the log, and the user sees resource.msg.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        loginViewModel.getLastUserLoginInfo().observe(this, new Observer<UserLoginInfo>() {
            @Override
            public void onChanged(UserLoginInfo userLoginInfo) {
                // Replaces whatever is in the phone field each time a value arrives; userLoginInfo
                // is not checked for null.
                phoneEt.setText(userLoginInfo.getPhoneNumber());
            }
        });
    }

    @Override
    protected void onClick(View v, int viewId) {
        if (viewId == R.id.checkbox_iv) {
            // Compares the ConstantState of the current image with that of rb_n. If the unchecked
            // image is showing, rb_s is set; any other image switches back to rb_n.
            if (checkboxIv.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.rb_n).getConstantState())) {
                checkboxIv.setImageDrawable(getResources().getDrawable(R.drawable.rb_s));
            } else {
                checkboxIv.setImageDrawable(getResources().getDrawable(R.drawable.rb_n));
            }
        } else if (viewId == R.id.login_btn) {
            // Both inputs are trimmed, so a password made only of spaces counts as empty.
            String phone = phoneEt.getText().toString().trim();
            String password = passwordEt.getText().toString().trim();
            // The checks run in this order: empty phone, phone format per Valid.isMobilPhone,
            // empty password, agreement. The first failure shows a centered toast and returns. For
            // example, a valid phone with an empty password shakes only the password field.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_is_null), Toast.LENGTH_SHORT);
                phoneEt.setShakeAnimation();
                return;
            } else if (!Valid.isMobilPhone(phone)) {
                ToastUtils.showToastCenter(getResources().getString(R.string.login_phone_number_INVALID), Toast.LENGTH_SHORT);
                phoneEt.setShakeAnimation();
                return;
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.showToastCenter(getResources().getString(R.string.login_password_is_null), Toast.LENGTH_SHORT);
                passwordEt.setShakeAnimation();
                return;
            } else if (!checkboxIv.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.rb_s).getConstantState())) {
                ToastUtils.showToastCenter(getResources().getString(R.string.login_agreement_not_checked), Toast.LENGTH_SHORT);
                return;
            }
            // The outcome comes back later through the getLoginResult observer set up in
            // onInitViewModel.
            loginViewModel.login(phone, password);
        } else if (viewId == R.id.privacy_tv) {
            // Both policy links open WebViewActivity, passing "title" and "url" extras.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "《隐私政策》");
            intent.putExtra("url", "https://www.shop.example/privacy");
            startActivity(intent);
        } else if (viewId == R.id.service_tv) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "《用户协议》");
            intent.putExtra("url", "https://www.shop.example/privacy/service.html");
            startActivity(intent);
        }
    }

    /**
     * Finishing the host activity after starting MainActivity removes the login screen from the
     * back stack.
     */
    private void toMain(String userId) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    /**
     * phoneEt is assigned only in onInitView, so calling this before the view is set up throws a
     * NullPointerException.
     */
    public void setLoginParams(String phone) {
        phoneEt.setText(phone);
    }
}
