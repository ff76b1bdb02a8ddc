package web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.youmi.overseas.android.base.YoumiWebActivity;

/**
 * Shows the page's loading progress in the activity's progress bar, hidden once loading is done.
 */
public class WebChromeClientImpl extends WebChromeClient {

    public final YoumiWebActivity activity;

    public WebChromeClientImpl(YoumiWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
