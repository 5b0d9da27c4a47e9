package com.albelix.gsClass;

import android.os.Bundle;

import com.albelix.contrast.R;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.Preferences;

/** The page where the member tops up their credits, under the active host. */
public class GSTopUpCreditsActivity extends ActivityWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebModule page = new WebModule();
        page.setName(getString(R.string.gs_top_up_credits));
        page.setWebViewUrl(Preferences.getActiveHost(this) + "/credits/topup");
        module = page;
        super.onCreate(savedInstanceState);
    }
}
