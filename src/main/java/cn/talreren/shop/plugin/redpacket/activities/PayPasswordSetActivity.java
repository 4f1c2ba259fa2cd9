/*
 * Sets a first payment password through two full entries on a GridPasswordView. The first
 * completed entry is kept in psw1, then the grid is cleared and the prompt asks for confirmation.
 * A matching second entry hides the keyboard, shows a loading dialog and calls setPayPassword on
 * the ViewModel. Its result observer closes the dialog and either finishes with a success toast or
 * shows the error message.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.view.View;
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
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.widget.gridpasswordview.GridPasswordView;

import io.rong.imkit.utils.StatusBarUtil;

/**
 * 设置支付密码
 */
public class PayPasswordSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PayPasswordSetActivity.class.getSimpleName();

    private GridPasswordView pswGpv;
    private PayPasswordViewModel viewModel;
    private TextView tipTv;

    /**
     * An empty string means the first entry has not been made yet; setPassword uses this to tell
     * the first entry from the confirmation.
     */
    private String psw1 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_set_pay_password);

        initStatusBar();
        initView();
        initViewModel();
    }


    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
    }

    private void initView() {

        findViewById(R.id.left_back_iv).setOnClickListener(this);

        tipTv = findViewById(R.id.tip_tv);
        pswGpv = findViewById(R.id.psw_gpv);
        pswGpv.callOnClick();
        pswGpv.setPasswordVisibility(true);
        pswGpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // Called each time every cell of the grid is filled, and this is the only path
                // into setPassword.
                setPassword(psw);
            }
        });
    }

    private void initViewModel() {

        viewModel = ViewModelProviders.of(this).get(PayPasswordViewModel.class);
        viewModel.getSetPayPasswordResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> resource) {
                // On success the string resource text is toasted and the screen closes; on error
                // the server message is shown, falling back to the R.string.set_fail text when it
                // is empty.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter(getResources().getString(R.string.set_success),Toast.LENGTH_SHORT);
                            finish();
                        }
                    });

                } else if (resource.status == DataLoadResultStatus.LOADING) {
                } else if (resource.status == DataLoadResultStatus.ERROR) {
                    int code = resource.code;
                    MLog.d(TAG, "支付密码设置失败 code= " + code);
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = resource.msg;
                            msg = MyUtils.isEmpty(msg) ? getResources().getString(R.string.set_fail) : msg;
                            ToastUtils.showToastCenter(msg,Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });
    }

    private void setPassword(String psw2) {
        //通过psw1是不是空串来判断用户是不是已经输入了第二次密码还是第一次密码。
        if (MyUtils.isEmpty(psw1)) {
            psw1 = psw2;
            pswGpv.clearPassword();
            tipTv.setText("请确认支付密码");
            return;
        }

        if (!psw2.equals(psw1)) {
            ToastUtils.showToastCenter("两次输入的密码不相同",Toast.LENGTH_SHORT);
            return;
        }

        //隐藏键盘
        hideInputKeyboard();
        // The dialog is closed by the set-result observer once SUCCESS or ERROR arrives.
        showLoadingDialog("");
        viewModel.setPayPassword(psw2);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
