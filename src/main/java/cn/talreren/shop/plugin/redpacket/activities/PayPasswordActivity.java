/*
 * Sends the user to either setting or changing the pay password, depending on whether one already
 * exists. All option rows start hidden. initViewModel asks PayPasswordViewModel whether a pay
 * password exists, and a successful answer reveals one of the set or modify rows. Tapping that row
 * opens the matching screen and closes this one.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.viewmodel.PayPasswordViewModel;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.BaseActivity;

import io.rong.imkit.utils.StatusBarUtil;

// 支付密码 Activity
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PayPasswordActivity";

    private RelativeLayout setPayPasswordRl;      // 设置支付密码
    private RelativeLayout modifyPayPasswordRl;   // 修改支付密码
    private RelativeLayout forgetPayPasswordRl;   // 忘记支付密码

    private PayPasswordViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_pay_password);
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
        setPayPasswordRl = findViewById(R.id.set_pay_password_rl);
        modifyPayPasswordRl = findViewById(R.id.modify_pay_password_rl);
        forgetPayPasswordRl = findViewById(R.id.forget_pay_password_rl);

        // The rows stay hidden until the server answers. No option is offered while the state is
        // unknown or after an error.
        setPayPasswordRl.setVisibility(View.GONE);
        modifyPayPasswordRl.setVisibility(View.GONE);
        forgetPayPasswordRl.setVisibility(View.GONE);

        setPayPasswordRl.setOnClickListener(this);
        modifyPayPasswordRl.setOnClickListener(this);
        forgetPayPasswordRl.setOnClickListener(this);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PayPasswordViewModel.class);

        // Example: data 0 means no password yet, so updateView(false) shows the set row. Any other
        // value, such as 1, shows the modify row. LOADING is ignored, and an ERROR shows its
        // message only when one is present.
        viewModel.getHasPayPasswordResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> responseData) {
                if (responseData.status == DataLoadResultStatus.SUCCESS) {
                    // 如果返回0，走设置支付密码
                    // 否则走修改支付密码
                    if (responseData.data == 0) {
                        updateView(false);
                    } else {
                        updateView(true);
                    }

                } else if (responseData.status == DataLoadResultStatus.LOADING) {
                    // 加载中
                } else if (responseData.status == DataLoadResultStatus.ERROR){
                    // 错误
                    String msg = responseData.msg;
                    if (MyUtils.isNotEmpty(msg)) {
                        ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        viewModel.hasPayPassword();
    }

    // 更新界面
    private void updateView(boolean status) {
        // true means a password exists. Only one row is made visible; the others keep the hidden
        // state set in initView.
        if (status) {
            modifyPayPasswordRl.setVisibility(View.VISIBLE);
        } else {
            setPayPasswordRl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The row listeners were registered in initView; the back icon just closes the screen.
        if (id == R.id.left_back_iv) {
            finish();
        } else if(id == R.id.set_pay_password_rl) {
            setPayPassword();
        } else if(id == R.id.modify_pay_password_rl) {
            changePayPassword();
        }
    }

    /**
     *  设置支付密码
     */
    private void setPayPassword() {
        // This screen finishes after starting the next one, so going back from the set screen does
        // not return here.
        startActivity(new Intent(this, PayPasswordSetActivity.class));
        finish();
    }

    /**
     *  修改支付密码
     */
    private void changePayPassword() {
        // As with setPayPassword, the change screen takes this screen's place in the back stack.
        startActivity(new Intent(this, PayPasswordChangeActivity.class));
        finish();
    }
}
