/*
 * Shows the mall web page in a DWebView and runs a bank-card payment that the page starts through
 * JsApi's pay callback. The view is built once, on the first onStart. A pay call stores the
 * amount, resets the order id and query count, and opens the password dialog. Entering the
 * password calls submitPay; a successful submit starts order queries one second apart through
 * BankcardViewModel, and their outcome goes back to the page as payCallback. Cancels and errors
 * send payCallback with status -1. Results from the real-name and bank-card activities are
 * forwarded to page handlers.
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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.js.JsApi;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;

import java.math.BigDecimal;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * 商城
 */
public class TabGoodsDWebViewFragment extends BaseFragment implements RedPacketInputPayPasswordDialog.OnInputPwdFinish, RedPacketInputPayPasswordDialog.OnPayCancel {

    /**
     * Built once by createWebView on the first onStart and kept after that; pay requests,
     * payCallback and the activity-result handlers all go through this view.
     */
    private DWebView goodsWv;

    private LinearLayout webViewLl;
    private BankcardViewModel bankcardViewModel;
    /**
     * Set from a successful submitPay result and reset to null each time the page starts a
     * payment, so payFail can send a null id.
     */
    private Integer orderId = null;
    /**
     * Raised by queryOrder after each request; the observers stop retrying once it reaches 5.
     */
    private int queryOrderNum = 0;   //查询次数，查询次数多了就停止查询

    //金额
    private Integer orderMoneyCent = null;

    private String url;
    private RedPacketInputPayPasswordDialog pwdDialog;

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent it) {
        // isMallPage parses the same mall_url resource, so links are judged against the scheme and
        // host of this first page.
        url = getString(R.string.mall_url);

        webViewLl = findView(R.id.webView_ll);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Later onStart calls stop here, so the view is added and loaded only once; adding a view
        // that already has a parent would throw IllegalStateException.
        if (goodsWv != null){
            return;
        }

        createWebView();

        webViewLl.addView(goodsWv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        goodsWv.loadUrl(url);
    }

    private void createWebView(){
        if (goodsWv != null){
            return;
        }
        goodsWv = new DWebView(getContext());
        // This setting is static and applies to every WebView in the app process, not just this
        // one.
        DWebView.setWebContentsDebuggingEnabled(false);

        // JsApi is registered with no namespace; its pay callback is how the page starts a
        // payment.
        goodsWv.addJavascriptObject(new JsApi(getActivity(), goodsWv, new JsApi.Pay() {
            @Override
            public String pay(Integer money) {
                // Keep the raw amount for onInputPwdFinish and clear the polling state of any
                // earlier payment, so the new order starts with no id and zero queries.
                orderMoneyCent = money;
                queryOrderNum = 0;
                orderId = null;

                // The dialog shows the string from RedPacketUtil.fenToYuan; if that string is
                // empty, openPwd shows a toast instead of the dialog.
                String redPacketMoney = RedPacketUtil.fenToYuan(money);
                openPwd(redPacketMoney);

                // Returns null to the page at once; the outcome arrives later through payCallback.
                return null;
            }
        }), null);

        //设置支持JS
        goodsWv.getSettings().setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        goodsWv.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        goodsWv.getSettings().setLoadWithOverviewMode(true);
        //设置是否允许webView使用缩放的功能
        goodsWv.getSettings().setSupportZoom(false);
        //设置是否使用内置缩放控件
        goodsWv.getSettings().setBuiltInZoomControls(false);
        //启用DOM存储
        goodsWv.getSettings().setDomStorageEnabled(true);
        //好像是适应屏幕、内容将自动缩放
        goodsWv.getSettings().setLoadWithOverviewMode(true);


        goodsWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the mall's own pages open here, where the page's objects (pay, session)
                // are; any other address opens outside the app.
                Uri page = Uri.parse(url);
                // Only scheme and authority are compared, so a change of path or query stays
                // inside the view, but a different port counts as another host because the
                // authority includes the port.
                if (isMallPage(page)) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, page));
                return true;
            }
        });
    }

    /**
     * Whether the address is one of the mall's own pages: the scheme and host of mall_url.
     */
    private boolean isMallPage(Uri page) {
        Uri mall = Uri.parse(getString(R.string.mall_url));
        return mall.getScheme().equals(page.getScheme()) && mall.getAuthority().equals(page.getAuthority());
    }

    @Override
    protected void onInitViewModel() {
        // The ViewModel is scoped to this fragment, so both observers see only this fragment's
        // requests.
        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);

        //支付提交结果
        bankcardViewModel.getSubmitPayResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> result) {
                // On success the returned id is kept, and the first query is sent one second
                // later; that query raises queryOrderNum to 1.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    //延迟一会在查询结果
                    orderId = result.data;

                    delayExec(new Runnable() {
                        @Override
                        public void run() {
                            queryOrder(orderId);
                        }
                    }, 1000);
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // The toast falls back to "支付失败" when the server message is empty, and payFail
                    // then tells the page with status -1.
                    dismissLoadingDialog();
                    String msg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "支付失败" : msg, Toast.LENGTH_SHORT);

                    payFail();
                }
            }
        });


        //订单查询结果
        bankcardViewModel.getQueryOrderResult().observe(this, new Observer<DataLoadResult<PayOrderResultDTO>>() {
            @Override
            public void onChanged(DataLoadResult<PayOrderResultDTO> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // Status 1 is final, so the result goes to the page at once.
                    if (result.data.getStatus().intValue() == 1) {
                        dismissLoadingDialog();
                        paySuccess(result.data);
                    } else {
                        // Any status other than 1 is retried each second while fewer than 5
                        // queries have been sent; the count reaches 5 after the fifth query, so at
                        // most five queries are made.
                        if (queryOrderNum < 5 && orderId != null) {
                            delayExec(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrder(orderId);
                                }
                            }, 1000);
                        } else {
                            // Out of retries, the last result is still passed to paySuccess, so
                            // the page receives whatever non-1 status the server reported.
                            dismissLoadingDialog();
                            paySuccess(result.data);
                        }
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Query errors use the same five-query limit; after that, the server message
                    // is shown and the page gets status -1.
                    if (queryOrderNum < 5 && orderId != null) {
                        delayExec(new Runnable() {
                            @Override
                            public void run() {
                                queryOrder(orderId);
                            }
                        }, 1000);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToastCenter(result.msg, Toast.LENGTH_LONG);
                        payFail();
                    }
                }
            }
        });
    }


    private void openPwd(String moneyStr) {

        // An empty amount string, for example from the fen-to-yuan conversion, shows the
        // rp_input_money hint and opens no dialog.
        if (MyUtils.isEmpty(moneyStr)) {
            ToastUtils.showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
        } else {
            // The dialog allows only the bank-card pay type and reports both password entry and
            // cancel back to this fragment.
            pwdDialog = new RedPacketInputPayPasswordDialog(moneyStr, "支付", RedPacketInputPayPasswordDialog.PAY_TYPE_ONLY_BANKCARD);
            pwdDialog.setOnInputPwdFinish(this);
            pwdDialog.setOnPayCancel(this);
            pwdDialog.show(getActivity().getSupportFragmentManager(), null);
        }

    }


    private void queryOrder(Integer orderId) {
        //查询订单结果
        bankcardViewModel.queryOrder(orderId);
        // The count rises after the request is sent, so it counts requests, not replies.
        queryOrderNum++;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both callbacks run whatever resultCode was returned, pass one empty string, and ignore
        // the page's reply; the page is expected to check the new state itself.
        if (requestCode == JsApi.REQUEST_REAL_NAME_AUTH) {
            goodsWv.callHandler("realityCallback",  new Object[]{""}, new OnReturnValue<String>() {
                @Override
                public void onValue(String s) {
                }
            });
        } else if (requestCode == JsApi.REQUEST_BIND_BANKCARD) {
            goodsWv.callHandler("bindBankcardCallback",  new Object[]{""}, new OnReturnValue<String>() {
                @Override
                public void onValue(String s) {
                }
            });
        }
    }

    @Override
    public void onInputPwdFinish(String pwdInputStr, Integer payType) {
        // The BigDecimal holds the whole cent value from pay, so 125 stays 125 and is not turned
        // into 1.25.
        BigDecimal orderMoney = new BigDecimal(orderMoneyCent);    //订单金额



        // This loading dialog stays up until a submit error or the final query result dismisses
        // it.
        showLoadingDialog("");
        bankcardViewModel.submitPay(orderMoney, payType, pwdInputStr);
    }


    /**
     * Progress-dialog client: onPageStarted builds a dialog once per load and disables the view,
     * and onPageFinished dismisses it and re-enables the view only when that dialog is showing.
     */
    class MyWebViewClient extends WebViewClient {
        ProgressDialog dialog = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (dialog == null) {
                dialog = new ProgressDialog(getContext());
                dialog.setOwnerActivity(getActivity());
                dialog.setMessage(getString(R.string.dialog_wait_tips));

                goodsWv.setEnabled(false);
            }
            Activity activity = dialog.getOwnerActivity();
            if (activity != null) {
                activity.isFinishing();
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
                // The reference is cleared even when the activity is finishing, so the next
                // onPageStarted builds a new dialog.
                dialog = null;
                goodsWv.setEnabled(true);
            }
        }

        /*重写WebViewClient*/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向URL：只有商城自己的页面在这里打开，其他地址交给外部应用
            if (url.startsWith("tel:") || !isMallPage(Uri.parse(url))) {
                // tel: links and pages on other hosts are handed to an ACTION_VIEW intent, and
                // returning true keeps the WebView from loading them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
                return false;
            }
            return true;
        }
    }


    @Override
    public void onPayCancel() {
        // Clears the stored amount; the loading dialog is dismissed in case it is showing, and the
        // page gets status -1.
        orderMoneyCent = null;

        dismissLoadingDialog();

        payFail();
    }


    private void paySuccess(PayOrderResultDTO redpacketResultData){
        // The page receives the server's id, status and message in that order; after retries run
        // out, the status may still be a pending one.
        Integer id = redpacketResultData.getId();
        Integer status = redpacketResultData.getStatus();
        String message = redpacketResultData.getMessage();
        // 处理中的订单可能没有 message，空的 Toast 会抛异常
        if (MyUtils.isNotEmpty(message)) {
            ToastUtils.showToastCenter(message, Toast.LENGTH_LONG);
        }

        //交易id
        goodsWv.callHandler("payCallback", new Object[]{id, status, message}, new OnReturnValue<String>() {
            @Override
            public void onValue(String output) { // Java call js
            }
        });
    }


    private void payFail(){
        // orderId is null here when the user cancelled or the submit failed before any id came
        // back.
        goodsWv.callHandler("payCallback", new Object[]{orderId, -1, "支付失败"}, new OnReturnValue<String>() {
            @Override
            public void onValue(String output) { // Java call js
            }
        });
    }




    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_goods_h5;
    }
}
