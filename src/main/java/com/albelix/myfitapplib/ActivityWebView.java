/*
 * Sets up the bar and loads the module's page into a WebView with JavaScript on, then destroys the
 * view when the screen ends. SSOActivityWebView relies on webView being set here before it swaps
 * in its own client.
 */
package com.albelix.myfitapplib;

import android.os.Bundle;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;

import com.albelix.contrast.R;
import com.albelix.module.WebModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

/**
 * Shows the page of the WebModule under "Module_PARCEL_KEY", titled with the module's name.
 */
public class ActivityWebView extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // Throws ClassCastException if the screen was started with any other kind of module.
        WebModule webModule = (WebModule) getModule();
        getActiveActionBar().setTitle(webModule.getName());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MFWebViewClient());
        webView.loadUrl(webModule.getWebViewUrl());
    }

    @Override
    protected void onDestroy() {
        // Frees the view before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
