/*
 * Shows a web page whose address arrives in the "url" intent extra, with JavaScript and DOM
 * storage enabled and the page fitted to the screen width. MyWebViewClient keeps navigation inside
 * the WebView and passes tel: links to a system intent. While a page loads, it shows a progress
 * dialog and disables the WebView. The back arrow and system back step back through the web
 * history, and when there is none they finish with RESULT_OK. The close icon finishes with
 * RESULT_OK at once.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.window.activity.BaseActivity;

/**
 * 显示webViewActivity
 */
public class BindBankcardShowWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key that callers use to pass the page address to this screen.
     */
    public static final String EXTRA_URL = "url";

    private BankcardViewModel viewModel;

    /**
     * The title stays empty, so the header shows no text.
     */
    private String title = "";
    private String url = "";

    private TextView titleTv;
    private WebView webview;
    private ImageView leftBackIv, closeIv;
    private MyWebViewClient client;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_bind_bankcard_show_web_view);

        // This is null if the extra was not supplied.
        url = getIntent().getStringExtra(EXTRA_URL);

        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleTv = findViewById(R.id.title_tv);
        webview = findViewById(R.id.vb_webview);

        titleTv.setText(title);

        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport and overview mode together fit the page to the screen width. Zoom works by
        // gesture, and no on-screen zoom buttons are shown.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // shouldOverrideUrlLoading loads the url into the web view
        client = new MyWebViewClient();
        // Called directly before any dialog exists, so this call does nothing.
        client.onPageFinished(webview, url);
        // This direct call starts loading the extra URL into the WebView, or opens a tel: address
        // through an intent.
        client.shouldOverrideUrlLoading(webview, url);
        client.onPageFinished(webview, url);
        // Once the client is registered, later page starts, page finishes and link taps go through
        // it.
        webview.setWebViewClient(client);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing from an unfinished load closes with the screen.
        if (client.dialog != null && client.dialog.isShowing()) {
            client.dialog.dismiss();
        }
        super.onDestroy();
    }

    private void goBack() {
        if(webview != null) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                // When there is no history left, leaving counts as done and returns RESULT_OK, the
                // same result as the close icon.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            finish();
        }
    }

    // Web视图
    class MyWebViewClient extends WebViewClient {

        /**
         * Created when a page starts and set back to null after it is dismissed when the page
         * finishes, so each load gets a new dialog. onDestroy reads it to close any dialog left
         * open.
         */
        ProgressDialog dialog;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new dialog is built only when none exists. A page that starts before the last one
            // finished reuses the open dialog. The WebView is disabled while the dialog exists.
            if (dialog == null) {
                dialog = new ProgressDialog(BindBankcardShowWebViewActivity.this);
                dialog.setOwnerActivity(BindBankcardShowWebViewActivity.this);
                dialog.setMessage(getString(R.string.dialog_wait_tips));
                webview.setEnabled(false);
            }
            Activity ownerActivity = dialog.getOwnerActivity();
            // The dialog is not shown once the activity is finishing, because showing a dialog on
            // a closing activity can fail.
            if(ownerActivity != null && !ownerActivity.isFinishing()){
                dialog.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog is dismissed only if it was actually shown. The dismiss itself is skipped
            // once the activity is destroyed, which has dismissed it already.
            if (dialog != null && dialog.isShowing()) {
                Activity ownerActivity = dialog.getOwnerActivity();
                if(ownerActivity != null && !ownerActivity.isDestroyed()){
                    dialog.dismiss();
                }
                dialog = null;
                webview.setEnabled(true);
            }
        }

        // 对所以url进行拦截
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // ACTION_VIEW passes tel: links to the system. Returning true keeps the WebView from
            // trying to load them.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                // Other URLs are loaded into this same WebView. Returning true stops the default
                // handling, so the page is not loaded twice.
                view.loadUrl(url);
                return true;
            }
        }
    }
}
