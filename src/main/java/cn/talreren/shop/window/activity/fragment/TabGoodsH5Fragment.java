/*
 * Shows the mall page at a fixed address in a plain WebView and exposes JsJavaBridge to page
 * script as "$App". The bridge's pay callback stores the amount and opens the bank-card password
 * dialog. Entering the password calls submitPay; a successful submit triggers one order query, and
 * query errors retry one second apart up to five queries. MyWebViewClient shows a progress dialog
 * while a page loads, keeps mall-host links inside the view and sends all other links to an
 * ACTION_VIEW intent.
 */
package cn.talreren.shop.window.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.js.JsJavaBridge;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;

import java.math.BigDecimal;

/**
 * 商城
 */
public class TabGoodsH5Fragment extends BaseFragment implements RedPacketInputPayPasswordDialog.OnInputPwdFinish, RedPacketInputPayPasswordDialog.OnPayCancel {

    private WebView goodsWv;
    private BankcardViewModel bankcardViewModel;
    /**
     * Set only after a successful submitPay; pay resets it to null, so the retry check in the
     * query observer sees whether an order exists.
     */
    private Integer orderId = null;
    private int queryOrderNum = 0;   //查询次数，查询次数多了就停止查询

    //金额
    private Integer orderMoneyCent = null;

    private String url;
    private RedPacketInputPayPasswordDialog pwdDialog;

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent it) {
        // This address is also the reference for MyWebViewClient's host check.
        url = "https://www.shop.example/mall";
        // The WebView is built and attached as soon as the view exists, before any page is loaded.
        goodsWv = new WebView(getContext());
        ((LinearLayout) findView(R.id.webView_ll)).addView(goodsWv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Page script reaches the bridge as "$App"; its pay callback resets the order id and query
        // count before opening the dialog.
        goodsWv.addJavascriptInterface(new JsJavaBridge(getActivity(), goodsWv, new JsJavaBridge.Pay() {
            @Override
            public String pay(Integer money) {
                orderMoneyCent = money;
                queryOrderNum = 0;
                orderId = null;

                // If the converted amount string is empty, openPwd shows the rp_input_money toast
                // instead of the dialog.
                String redPacketMoney = RedPacketUtil.fenToYuan(money);
                openPwd(redPacketMoney);

                return null;
            }
        }), "$App");


        //设置支持JS
        goodsWv.getSettings().setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        goodsWv.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        goodsWv.getSettings().setLoadWithOverviewMode(true);
        //设置是否允许webView使用缩放的功能
        goodsWv.getSettings().setSupportZoom(true);
        //设置是否使用内置缩放控件
        goodsWv.getSettings().setBuiltInZoomControls(true);
        //启用DOM存储
        goodsWv.getSettings().setDomStorageEnabled(true);
        //好像是适应屏幕、内容将自动缩放
        goodsWv.getSettings().setLoadWithOverviewMode(true);


        WebViewClient webViewClient = new MyWebViewClient();
        // The client is called directly before it is attached. onPageFinished acts only on a
        // showing dialog, and none exists until onPageStarted runs, so both of those calls do
        // nothing. shouldOverrideUrlLoading gets the mall address itself, which matches its own
        // scheme and host, so it calls goodsWv.loadUrl(url); this is how the first page is loaded.
        webViewClient.onPageFinished(goodsWv, url);
        webViewClient.shouldOverrideUrlLoading(goodsWv, url);
        webViewClient.onPageFinished(goodsWv, url);


        // Attaching the client here means page callbacks and later link clicks go through
        // MyWebViewClient.
        goodsWv.setWebViewClient(webViewClient);
    }

    @Override
    protected void onInitViewModel() {
        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);

        //支付提交结果
        bankcardViewModel.getSubmitPayResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // The returned id is stored and the first query is sent inside the runnable
                    // given to dismissLoadingDialog; that query raises queryOrderNum to 1.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            orderId = result.data;

                            queryOrder(orderId);
                        }
                    });
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // The toast, using rp_send_fail when the message is empty, runs in the
                    // runnable, while payFail is called right away.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            String msg = result.msg;
                            ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? getResources().getString(R.string.rp_send_fail) : msg, Toast.LENGTH_SHORT);
                        }
                    });

                    payFail();
                }
            }
        });


        //订单查询结果
        bankcardViewModel.getQueryOrderResult().observe(this, new Observer<DataLoadResult<PayOrderResultDTO>>() {
            @Override
            public void onChanged(DataLoadResult<PayOrderResultDTO> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // Any successful query goes straight to paySuccess; its status is not checked
                    // here.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            paySuccess(result.data);
                        }
                    });
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Errors retry each second while fewer than 5 queries have been sent, so at
                    // most five queries are made; after that, the server message is shown.
                    if (queryOrderNum < 5 && orderId != null) {
                        delayExec(new Runnable() {
                            @Override
                            public void run() {
                                queryOrder(orderId);
                            }
                        }, 1000);
                    } else {
                        dismissLoadingDialog(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);
                            }
                        });

                        payFail();
                    }

                }
            }
        });
    }


    /**
     * 支付结果
     *
     * @param result
     */
    private void paySuccess(PayOrderResultDTO result) {

    }


    private void openPwd(String moneyStr) {

        if (MyUtils.isEmpty(moneyStr)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
        } else {
            pwdDialog = new RedPacketInputPayPasswordDialog(moneyStr, "支付", RedPacketInputPayPasswordDialog.PAY_TYPE_ONLY_BANKCARD);
            pwdDialog.setOnInputPwdFinish(this);
            pwdDialog.setOnPayCancel(this);
            pwdDialog.show(getActivity().getSupportFragmentManager(), null);
        }

    }


    private void queryOrder(Integer orderId) {
        //查询订单结果
        bankcardViewModel.queryOrder(orderId);
        queryOrderNum++;
    }


    @Override
    public void onInputPwdFinish(String pwdInputStr, Integer payType) {
        // The whole cent value is passed on, so 125 stays 125 and is not turned into 1.25.
        BigDecimal orderMoney = new BigDecimal(orderMoneyCent);    //订单金额

        showLoadingDialog("");
        bankcardViewModel.submitPay(orderMoney, payType, pwdInputStr);
    }


    /**
     * Ties a progress dialog to page loading and decides which links stay in the view.
     */
    class MyWebViewClient extends WebViewClient {
        ProgressDialog dialog = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is built and the view disabled only when no dialog exists yet, so a
            // second start before a finish reuses the same dialog.
            if (dialog == null) {
                dialog = new ProgressDialog(getContext());
                dialog.setOwnerActivity(getActivity());
                dialog.setMessage(getString(R.string.dialog_wait_tips));

                goodsWv.setEnabled(false);
            }
            Activity activity = dialog.getOwnerActivity();
            // The dialog is shown only while its owner activity exists and is not finishing;
            // getActivity() gives null once the fragment is detached.
            if (activity != null) {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (dialog != null && dialog.isShowing()) {
                Activity activity = dialog.getOwnerActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
                // Cleared and re-enabled only when the dialog was showing; the next load then
                // builds a new dialog.
                dialog = null;
                goodsWv.setEnabled(true);


            }
        }

        /*重写WebViewClient*/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向URL：只有商城自己的页面在这里打开，其他地址交给外部应用
            Uri mall = Uri.parse(TabGoodsH5Fragment.this.url);
            Uri page = Uri.parse(url);
            // Only scheme and authority are compared, so other paths on the mall host stay inside,
            // while tel: links and other hosts go to an external ACTION_VIEW.
            if (url.startsWith("tel:") || !(mall.getScheme().equals(page.getScheme()) && mall.getAuthority().equals(page.getAuthority()))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                // Mall pages are loaded into the same view.
                view.loadUrl(url);
                return false;
            }
            return true;
        }
    }


    @Override
    public void onPayCancel() {
        // Clears the stored amount and dismisses any loading dialog before calling payFail.
        orderMoneyCent = null;

        dismissLoadingDialog();

        payFail();
    }


    private void payFail(){
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_goods_h5;
    }
}
