/*
 * Collects a bank card number, holder name, bank-reserved mobile number and ID number, then runs a
 * two-step bind flow through BankcardViewModel. On start it requests the current user's info,
 * which pre-fills the name and ID fields, or closes the screen if the user has no ID number or the
 * request fails. next() validates the input and calls authApply, whose success URL opens
 * BindBankcardShowWebViewActivity for a result. When that screen returns RESULT_OK, authQuery
 * checks the card number, and on success this activity returns RESULT_OK and finishes. The page
 * also hosts a WebView driven by MyWebViewClient, which shows a progress dialog while a page
 * loads.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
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

public class BindBankcardWebViewActivity extends BaseActivity implements View.OnClickListener {
    private String title = "绑定银行卡";
    private String url = "";
    private WebView webview;
    private ImageView leftBackIv;
    private TextView titleTv;
    private ClearAndAnimaEditText numEt;
    private ClearAndAnimaEditText nameEt;
    private ClearAndAnimaEditText certNoEt;
    private ClearAndAnimaEditText mobileEt;
    private Button nextBtn;
    private BankcardViewModel viewModel;
    private UserInfoViewModel userInfoViewModel;

    /**
     * Request code shared by toWebView and onActivityResult, so only a result from the web-view
     * screen triggers the bind query.
     */
    private static int REQUEST_WEB_VIEW = 180;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_bind_bankcard_web_view);
        // initView must run before initViewModel, because the user-info observer writes into
        // nameEt and certNoEt, which initView looks up.
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        titleTv = findViewById(R.id.title_tv);
        numEt = findViewById(R.id.num_et);
        nameEt = findViewById(R.id.name_et);
        certNoEt = findViewById(R.id.cert_no_et);
        mobileEt = findViewById(R.id.mobile_et);
        webview = findViewById(R.id.vb_webview);
        nextBtn = findViewById(R.id.next_btn);
        // Brings up the phone keypad. Format is still checked later, in next().
        mobileEt.setInputType(InputType.TYPE_CLASS_PHONE);
        titleTv.setText(title);
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextBtn.setOnClickListener(this);
        // JavaScript and DOM storage are enabled so pages can run scripts and keep local storage.
        // Wide viewport plus overview mode fit the page to the screen width.
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        MyWebViewClient webViewClient = new MyWebViewClient();
        webViewClient.onPageFinished(webview, url);
        webViewClient.shouldOverrideUrlLoading(webview, url);
        webViewClient.onPageFinished(webview, url);
        webview.setWebViewClient(webViewClient);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // A SUCCESS result carries the page URL in data. Any status other than SUCCESS or LOADING
        // shows the server message, or a fallback text when it is empty. Both branches first close
        // the loading dialog opened in next() and then run the follow-up step.
        viewModel.getAuthApplyResult().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(final DataLoadResult<String> resource) {
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String url = resource.data;
                            toWebView(url);
                        }
                    });
                } else if (resource.status != DataLoadResultStatus.LOADING) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = resource.msg;
                            msg = MyUtils.isEmpty(msg) ? "绑定银行卡失败" : msg;
                            ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        // Result of the bind query started in onActivityResult. On success, setResult(RESULT_OK)
        // comes before finish(), so the calling screen learns that the card was bound.
        viewModel.getAuthQueryResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(final DataLoadResult<Void> resource) {
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter("绑卡成功", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            BindBankcardWebViewActivity.this.finish();
                        }
                    });
                } else if (resource.status != DataLoadResultStatus.LOADING) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = resource.msg;
                            msg = MyUtils.isEmpty(msg) ? "绑卡失败" : msg;
                            ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        // An empty certNo is taken to mean the user has not passed real-name verification, so the
        // screen cannot continue and closes.
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(final DataLoadResult<UserInfoDto> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto dto = result.data;
                    String realName = dto.getRealName();
                    String certNo = dto.getCertNo();
                    if (MyUtils.isEmpty(certNo)) {
                        ToastUtils.showToastCenter("请先实名认证", Toast.LENGTH_SHORT);
                        BindBankcardWebViewActivity.this.finish();
                    } else {
                        // Only empty fields are filled, so text the user already typed is not
                        // overwritten when the LiveData delivers a value again.
                        String name = nameEt.getText().toString();
                        String cnum = certNoEt.getText().toString();
                        if (MyUtils.isEmpty(name)) {
                            nameEt.setText(realName);
                        }
                        if (MyUtils.isEmpty(cnum)) {
                            certNoEt.setText(certNo);
                        }
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    String msg = result.msg;
                    msg = MyUtils.isEmpty(msg) ? "获取当前用户信息失败" : msg;
                    ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    BindBankcardWebViewActivity.this.finish();
                }
            }
        });
        userInfoViewModel.requestCurrentUserInfo();
    }

    /**
     * Finishes without calling setResult, so the caller receives Activity's default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            next();
        }
    }

    /**
     * Checks run in a fixed order: card number, name, mobile present, mobile format, ID number.
     * The first failure shows a toast, shakes that field and returns, so only one problem is
     * reported per tap. Values are not trimmed, so a field holding only spaces passes the
     * emptiness checks.
     */
    private void next() {
        String num = numEt.getText().toString();
        String name = nameEt.getText().toString();
        String mobile = mobileEt.getText().toString();
        String certNo = certNoEt.getText().toString();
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
            ToastUtils.showToastCenter("请输入银行预留手机号", Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }

        // 验证手机号
        if (!Valid.isMobilPhone(mobile)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.
                    login_phone_number_INVALID), Toast.LENGTH_SHORT);
            mobileEt.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(certNo)) {
            ToastUtils.showToastCenter("请输入身份证号", Toast.LENGTH_SHORT);
            certNoEt.setShakeAnimation();
            return;
        }
        // This dialog stays up until the authApply observer receives a status other than LOADING.
        showLoadingDialog("");
        viewModel.authApply(num, name, mobile, certNo);
    }

    /**
     * The URL comes from the authApply result. The web screen's result is handled in
     * onActivityResult under REQUEST_WEB_VIEW.
     */
    private void toWebView(String url) {
        Intent intent = new Intent(BindBankcardWebViewActivity.this, BindBankcardShowWebViewActivity.class);
        intent.putExtra(BindBankcardShowWebViewActivity.EXTRA_URL, url);
        startActivityForResult(intent, REQUEST_WEB_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. Backing out of the web screen therefore
        // triggers no query, and the form stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_WEB_VIEW) {
            // 查询绑卡结果
            String num = numEt.getText().toString();
            showLoadingDialog("");
            viewModel.authQuery(num);
        }
    }

    /**
     * Holds at most one ProgressDialog, created lazily in onPageStarted and set back to null in
     * onPageFinished, so the next page load builds a new one. While the dialog exists, the WebView
     * is disabled to block input.
     */
    class MyWebViewClient extends WebViewClient {
        ProgressDialog dialog;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (dialog == null) {
                dialog = new ProgressDialog(BindBankcardWebViewActivity.this);
                dialog.setOwnerActivity(BindBankcardWebViewActivity.this);
                dialog.setMessage(getString(R.string.dialog_wait_tips));
                webview.setEnabled(false);
            }

            // The dialog is shown only if its owner activity exists and is not finishing, which
            // avoids opening a window on a closing activity.
            Activity act = dialog.getOwnerActivity();
            if (act != null && !act.isFinishing())
                dialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog is dismissed only while the activity is alive. The field is still cleared
            // and the WebView re-enabled even when the dismiss is skipped.
            if (dialog != null && dialog.isShowing()) {
                Activity act = dialog.getOwnerActivity();
                if (act != null && !act.isFinishing())
                    dialog.dismiss();
                dialog = null;
                webview.setEnabled(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "tel:" links go to whatever app handles ACTION_VIEW for that URI, normally the
            // dialer. Every other URL is loaded in this same WebView. Both branches return true,
            // which tells the WebView the navigation has already been handled.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                BindBankcardWebViewActivity.this.startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
