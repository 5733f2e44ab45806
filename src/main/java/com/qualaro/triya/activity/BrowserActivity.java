/*
 * A single-page in-app browser. onCreate reads the "url", "cookie" and "screenName" extras, sets
 * the toolbar title, and stores the cookie for the URL when one is present. It then turns on
 * JavaScript and loads the URL in a WebView that keeps navigation inside itself.
 */
package com.qualaro.triya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualaro.triya.R;

/**
 * In-app browser: loads the "url" extra under the "screenName" title, with the "cookie" extra set
 * for that URL when one is given.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_page);
        String url = getIntent().getStringExtra("url");
        // Null when the extra is missing, which the check below handles.
        String cookie = getIntent().getStringExtra("cookie");
        ((Toolbar) findViewById(R.id.browser_toolbar)).setTitle(getIntent().getStringExtra("screenName"));
        if (cookie != null && cookie.length() > 0) {
            // Set before loadUrl so that the first request for that URL already carries the
            // cookie.
            CookieManager.getInstance().setCookie(url, cookie);
        }
        WebView webView = (WebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a link the user follows would be passed to another app instead
        // of loading in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
