/*
 * buildIntent puts the title, URL and title-bar flag into the intent, and BrowserWebPayActivity
 * shares it by passing its own class. onCreate reads those extras back, attaches the WebView
 * clients and loads the URL. onPageTitle is the hook a subclass overrides to use the page's title.
 * The back key walks the WebView history before closing, and onDestroy destroys the WebView.
 */
package com.free.android.vpnova.ui.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

/**
 * In-app web page (agreement, privacy policy, subscription pages): a title bar over a WebView.
 * http(s) links stay in the page; other schemes go to the app that handles them.
 */
public class BrowserWebActivity extends BaseActivity {

    static final String EXTRA_TITLE = "web_title";
    static final String EXTRA_URL = "web_url";
    static final String EXTRA_HIDE_TITLE = "web_hide_title";

    protected WebView webView;
    protected ProgressBar progressBar;

    public static void start(Context context, String title, String url, boolean hideTitleBar) {
        context.startActivity(buildIntent(context, BrowserWebActivity.class, title, url, hideTitleBar));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-activity context, since starting an activity
     * from an application or service context requires it.
     */
    static Intent buildIntent(Context context, Class<?> screen, String title, String url, boolean hideTitleBar) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE_TITLE, hideTitleBar);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_web);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The guard skips the title-bar setup when the base activity supplies no title bar.
        if (titleBar != null) {
            titleBar.setBackClickFinish(this);
            if (getIntent().getBooleanExtra(EXTRA_HIDE_TITLE, false)) {
                titleBar.setVisibility(View.GONE);
            }
        }

        progressBar = findViewById(R.id.pb_browser);
        webView = findViewById(R.id.wv_browser);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled so script-driven pages work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http(s) links itself. Any other scheme
                // (e.g. mailto: or tel:) goes to the system, and returning true keeps the WebView
                // from trying to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // No app handles the link; the page stays as it is.
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden from 100 on, and shown again as soon as a new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Routed to the overridable hook, so each subclass decides whether the page title
                // replaces the start title.
                onPageTitle(title);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing URL leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The page's own title; this screen keeps the title it was started with.
     */
    protected void onPageTitle(String title) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // destroy frees the WebView, and the field is then nulled so the null check in onKeyDown
        // sees it gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
