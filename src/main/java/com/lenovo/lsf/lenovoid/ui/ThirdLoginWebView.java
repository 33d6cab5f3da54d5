/*
 * Hosts a WebView built in code, loads the address from the "url" extra, and checks every
 * navigation the page makes. The first navigation to the return scheme ends the activity with
 * RESULT_OK.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the account server's third-party binding page (extra "url"). The page ends by going to
 * openapp.lenovoid://message: that address goes back to the caller as the result's data.
 */
public class ThirdLoginWebView extends Activity {
    private static final String RETURN_SCHEME = "openapp.lenovoid://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from trying to load the custom-scheme address.
                // Any other address returns false and loads here. If the user backs out instead,
                // no result is set, so the caller gets RESULT_CANCELED.
                if (url != null && url.startsWith(RETURN_SCHEME)) {
                    setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
