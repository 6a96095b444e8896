/*
 * Reuses BrowserWebActivity unchanged except for the title. start adds a boolean extra to the
 * shared intent. onPageTitle, called from the parent's onReceivedTitle, replaces the title with
 * the page's own only when that extra is true.
 */
package com.free.android.vpnova.ui.browser;

import android.content.Context;
import android.text.TextUtils;

/**
 * Web page for offers and subscriptions opened from banners. Its callers pass no title, so with
 * usePageTitle the title bar shows the page's own title.
 */
public class BrowserWebPayActivity extends BrowserWebActivity {

    static final String EXTRA_PAGE_TITLE = "web_page_title";

    public static void start(Context context, String title, String url, boolean hideTitleBar, boolean usePageTitle) {
        context.startActivity(buildIntent(context, BrowserWebPayActivity.class, title, url, hideTitleBar)
                .putExtra(EXTRA_PAGE_TITLE, usePageTitle));
    }

    @Override
    protected void onPageTitle(String title) {
        // An empty or null page title keeps the current title, so a page without a title does not
        // blank the bar.
        if (getIntent().getBooleanExtra(EXTRA_PAGE_TITLE, false) && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
}
