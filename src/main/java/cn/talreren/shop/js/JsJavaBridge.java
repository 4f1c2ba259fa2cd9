/*
 * Second WebView JavaScript bridge, giving the page the stored cookies, closing of the host
 * activity, payment and toasts. Unlike JsApi, its submitPay takes an int and returns the Pay
 * callback's result to the page.
 */
package cn.talreren.shop.js;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.util.ToastUtils;

import java.util.Set;

public class JsJavaBridge {
    private Activity activity;
    private WebView webView;
    private Pay pay;

    public JsJavaBridge(Activity activity, WebView webView, Pay pay) {
        this.activity = activity;
        this.webView = webView;
        this.pay = pay;
    }

    @JavascriptInterface
    public String getAuth() {
        // Joins the stored cookie entries as JsApi does, e.g. {"a=1","b=2"} gives "a=1;b=2;" in
        // set iteration order, but strips no attributes. With no stored set it returns an empty
        // string.
        SharedPreferences sp = activity.getApplication().getSharedPreferences(HttpClientManager.PREFS_NAME, Context.MODE_PRIVATE);
        String cookie = "";
        Set<String> set = sp.getStringSet(HttpClientManager.COOKIE_SET, null);

        if (set != null) {
            for (String s : set) {
                cookie += s + ";";
            }
        }

        return cookie;
    }

    @JavascriptInterface
    public void onFinishActivity() {
        activity.finish();
    }

    @JavascriptInterface
    public String submitPay(int orderId){
        // When no Pay callback was supplied, the page receives null.
        if(pay != null) {
            return pay.pay(orderId);
        }
        return null;
    }

    @JavascriptInterface
    public void showToast(String msg){
        ToastUtils.showToast(msg, Toast.LENGTH_SHORT);
    }

    public interface Pay {
        String pay(Integer id);
    }
}
