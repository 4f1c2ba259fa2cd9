/*
 * Collects a pay password on a grid input and hands it back to the calling screen as an activity
 * result. When the grid reports that input is finished, the keyboard is hidden, the password is
 * put under the "password" extra and the screen closes with RESULT_OK. MyBankcardsActivity reads
 * that extra to authorize unbinding a card.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.widget.gridpasswordview.GridPasswordView;

import io.rong.imkit.utils.StatusBarUtil;

// 检查支付密码 Activity
public class CheckPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CheckPayPasswordActivity";

    private GridPasswordView pswGpv;
    private String currentUserId;

    private Intent intent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_check_pay_password);
        initStatusBar();
        intent = getIntent();
        currentUserId = ImCurrentUserUtil.getUserId();
        initView();
        initViewModel();
    }



    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_f4f4f4));
    }

    private void initView() {
        pswGpv = findViewById(R.id.psw_gpv);
        // Fires the grid view's click handling once at start, as though the user had tapped it.
        pswGpv.callOnClick();
        pswGpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // 关闭键盘
                hideInputKeyboard();
                // The launching intent is reused as the result intent, so the caller gets back its
                // own extras plus "password". With no intent, only RESULT_OK is returned, with no
                // password.
                if(intent != null){
                    intent.putExtra("password", psw);
                    setResult(Activity.RESULT_OK, intent);
                }else{
                    setResult(Activity.RESULT_OK);
                }
                finish();


            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back_iv) {
            // Finishing without setResult leaves the result at RESULT_CANCELED, so the caller gets
            // no password.
            finish();
        }
    }



    private void initViewModel() {

    }
}
