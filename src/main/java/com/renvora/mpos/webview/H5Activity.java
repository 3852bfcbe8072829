/*
 * Opens a web page in a screen with the app's title bar. newInstance puts the url and an optional
 * title into the intent. initView sets up the WebView with JavaScript and DOM storage. initData
 * then sets the title and loads the url. When no title was passed, the page's own title fills it
 * in as it arrives; Back steps through the page's history before closing the screen.
 */
package com.renvora.mpos.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;

/**
 * Shows a web page (agreements, help, links from Weex pages) under the app's title bar; the
 * title is the given one, else the page's own.
 */
public class H5Activity extends BaseTitleActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    /**
     * Starts the screen from the given context; a null title lets the loaded page name the screen.
     */
    public static void newInstance(Context context, String url, String title) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_h5;
    }

    @Override
    public int getTitleStr() {
        // No string resource is given; the title is set as text in initData and onReceivedTitle.
        return 0;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps followed links loading inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The intent's title is checked, not the current one, so a title passed by the
                // caller is never replaced by the page's.
                if (getIntent().getStringExtra(EXTRA_TITLE) == null) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public void initData() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first; only at the first page does it close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView when the screen goes away.
        webView.destroy();
        super.onDestroy();
    }
}
