package com.bridetra.booking;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bridetra.applib.utils.UIUtil;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.tools.RouteUtils;

/** A WebView showing RouteUtils.EXTRA_URL; EXTRA_MODE LEFTSPACE_H5PAGE keeps a space on the left. */
public class H5NewsActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        FrameLayout root = new FrameLayout(this);
        root.addView(webView);
        if (getIntent().getIntExtra(RouteUtils.EXTRA_MODE, Constants.WIDE_H5PAGE) == Constants.LEFTSPACE_H5PAGE) {
            root.setPadding(UIUtil.dip2px(this, 73), 0, 0, 0);
        }
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra(RouteUtils.EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
