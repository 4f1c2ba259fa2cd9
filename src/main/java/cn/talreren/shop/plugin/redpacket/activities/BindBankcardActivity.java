/*
 * Sets up an add-bank-card screen. onCreate inflates its layout, makes the root view fit the
 * system windows under a white status bar, stores the current IM user id, sets the title and hides
 * the title bar's right button.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.window.activity.TitleBarActivity;

import io.rong.imkit.utils.StatusBarUtil;

public class BindBankcardActivity extends TitleBarActivity implements View.OnClickListener {
    private static final String TAG = "BindBankcardActivity";

    private String currentUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_bind_bankcard);

        initStatusBar();

        // The id is read once at creation and kept in a field for the life of the screen.
        currentUserId = ImCurrentUserUtil.getUserId();

        initView();
        initViewModel();
    }
//设置状态栏
    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView() {
        setTitle("添加银行卡");
        // The screen sets only a title, so the right-hand title-bar button is hidden.
        getRightBtn().setVisibility(View.GONE);
    }

    private void initViewModel() {

    }

    @Override
    public void onClick(View v) {
    }
}
