/*
 * Activity that inflates its layout and finds the web view by resource name through ResUtil,
 * enables JavaScript and loads the url extra.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given in the extra "url".
 */
public class WebViewHelper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(this, "x3dgame_webview"));
        WebView webView = findViewById(ResUtil.getId(this, "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
