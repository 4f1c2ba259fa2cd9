/*
 * Shows the running app version, observed from AppViewModel, and a new-version row that appears
 * only when the "url" extra is set. Tapping that row opens the url in any app that can view it,
 * and the back icon finishes the screen.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.window.vm.AppViewModel;

/**
 * 关于：当前版本；有新版本时（extra "url" 为下载地址）显示新版本一行，点击打开下载地址。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionTv;
    private RelativeLayout newVersionRl;
    private String downloadUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_about);
        downloadUrl = getIntent().getStringExtra("url");

        findViewById(R.id.left_back_iv).setOnClickListener(this);
        versionTv = findViewById(R.id.version_tv);
        newVersionRl = findViewById(R.id.new_version_rl);
        newVersionRl.setOnClickListener(this);
        // A missing or empty url hides the row, so only a non-empty url can reach the click
        // handler.
        newVersionRl.setVisibility(TextUtils.isEmpty(downloadUrl) ? View.GONE : View.VISIBLE);

        AppViewModel appViewModel = ViewModelProviders.of(this).get(AppViewModel.class);
        // The version fills a format string, and the observer lives as long as this activity's
        // lifecycle.
        appViewModel.getAppVersion().observe(this, version -> versionTv.setText(getString(R.string.about_version, version)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.new_version_rl:
                // 打开新版本的下载地址
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                break;
            default:
                break;
        }
    }
}
