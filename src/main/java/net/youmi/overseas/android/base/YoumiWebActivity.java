/*
 * Shows the page from the intent's "url" extra in a WebView, under a white status bar and the
 * "title" extra. The base class calls initViews before initData, so the WebView is set up before a
 * page is loaded. Back goes through the web history first. The WebView is paused and resumed with
 * the activity and torn down in onDestroy.
 */
package net.youmi.overseas.android.base;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import web.WebChromeClientImpl;
import web.WebViewClientImpl;

import net.youmi.overseas.android.R;

public class YoumiWebActivity extends YoumiBaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_youmi_web;
    }

    @Override
    public void initViews() {
        // Replaces the transparent mode that the base onCreate set before calling initViews.
        this.setStatusBarMode(1);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoumiWebActivity.this.finish();
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Turns on JavaScript, DOM storage and database storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // With no url the page stays blank. A null title shows as empty text.
        if (url != null) {
            webView.loadUrl(url);
        }
        titleView.setText(intent.getStringExtra("title"));
    }

    @Override
    public void onBackPressed() {
        boolean needClose = true;
        // Back goes one page back while web history exists; only when none is left does it close
        // the activity.
        if (webView.canGoBack()) {
            needClose = false;
            Log.d("offersWall", "WebView goBack()");
            webView.goBack();
        }
        if (needClose) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Loads a blank page to stop the current content, then removes the WebView from its parent
        // before destroy. The field is null afterwards, so any later call on it would throw.
        webView.loadDataWithBaseURL(null, "",
                "text/html", "utf-8", null);
        webView.clearHistory();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //let WebView doesn't run in the background
        webView.onPause();
        // pauseTimers is process-wide and also pauses timers in any other WebView.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reverses onPause: timers and page resume after the activity does.
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
}
