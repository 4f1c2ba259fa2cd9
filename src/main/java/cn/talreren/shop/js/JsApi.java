/*
 * Bridge that a WebView page calls to read the app's stored cookies, to open the native real-name
 * check and bank-card binding screens, and to start payment for an order. The screens are opened
 * with startActivityForResult, so their results come back to the host activity under
 * REQUEST_REAL_NAME_AUTH or REQUEST_BIND_BANKCARD. Payment is handed to the Pay callback given at
 * construction.
 */
package cn.talreren.shop.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.plugin.redpacket.activities.BindBankcardByHnapayActivity;
import cn.talreren.shop.plugin.redpacket.activities.RealNameAuthActivity;

import java.util.Set;

public class JsApi {
    private Activity activity;
    private WebView webView;
    private Pay pay;

    /**
     * Request codes passed to startActivityForResult; the host activity's onActivityResult checks
     * these to tell which screen returned.
     */
    public final static int REQUEST_REAL_NAME_AUTH = 201;
    public final static int REQUEST_BIND_BANKCARD = 202;

    public JsApi(Activity activity, WebView webView, Pay pay) {
        this.activity = activity;
        this.webView = webView;
        this.pay = pay;
    }

    @JavascriptInterface
    public String getAuth(Object obj) {
        // Joins the entries stored under HttpClientManager.COOKIE_SET, each followed by a
        // semicolon; when no set is stored the result is empty.
        SharedPreferences sp = activity.getApplication().getSharedPreferences(HttpClientManager.PREFS_NAME, Context.MODE_PRIVATE);
        String cookie = "";
        Set<String> set = sp.getStringSet(HttpClientManager.COOKIE_SET, null);

        if (set != null) {
            for (String s : set) {
                cookie += s + ";";
            }
        }

        // Strips these exact attribute pieces from the joined string before it is returned to the
        // page.
        cookie = cookie.replace("Domain=app.example;", "").replace("HttpOnly;", "");
        return cookie;
    }

    @JavascriptInterface
    public void reality(Object obj) {
        if (activity != null) {
            Intent intent = new Intent(activity, RealNameAuthActivity.class);
            // Marks the launch as coming from the web page, for RealNameAuthActivity to read.
            intent.putExtra("plugin_from_h5", true);
            activity.startActivityForResult(intent, REQUEST_REAL_NAME_AUTH);
        }
    }

    @JavascriptInterface
    public void bindBankcard(Object obj) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindBankcardByHnapayActivity.class);
            activity.startActivityForResult(intent, REQUEST_BIND_BANKCARD);
        }
    }

    @JavascriptInterface
    public void submitPay(Object orderId){
        // The page's argument is cast to Integer before it goes to the Pay callback; the string
        // the callback returns is discarded here.
        Integer id = (Integer) orderId;
        if(pay != null) {
            pay.pay(id);
        }
    }

    public interface Pay {
        String pay(Integer id);
    }
}
