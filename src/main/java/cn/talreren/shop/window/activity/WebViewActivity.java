/*
 * Loads the URL from the "url" extra into a WebView under the title from the "title" extra.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talreren.shop.R;

/**
 * Shows the web page "url" under the title "title".
 */
public class WebViewActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Set after setContentView, so onTitleChanged writes it directly into the bar.
        setTitle(getIntent().getStringExtra("title"));
        getRightBtn().setVisibility(View.GONE);
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
