package web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.prefs.AppOpener;

import net.youmi.overseas.android.base.YoumiWebActivity;

/**
 * Keeps web links in the page and hands store and intent links to AppOpener.openStore.
 */
public class WebViewClientImpl extends WebViewClient {

    public final YoumiWebActivity activity;

    public WebViewClientImpl(YoumiWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * True when the link was opened outside the page, or is not a web link at all; a Play link that
     * no app opens stays in the page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return AppOpener.openStore(activity, url) || !url.startsWith("http");
    }
}
