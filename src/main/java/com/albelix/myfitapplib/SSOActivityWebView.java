package com.albelix.myfitapplib;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;

import com.albelix.mfClass.model.MFPaymentTemplate;

import org.parceler.Parcels;

/**
 * The payment page of a payment template ("paymentTemplate", page in "Module_PARCEL_KEY"). The
 * payment is over when the page goes to an address that matches the template's result
 * expression: the screen returns "type" COMPLETED with that "url", the "expr" and the template's
 * "ssoTemplate" and "paymentMeta". Back returns "type" CANCEL.
 */
public class SSOActivityWebView extends ActivityWebView {

    private MFPaymentTemplate template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        template = Parcels.unwrap(getIntent().getParcelableExtra("paymentTemplate"));
        webView.setWebViewClient(new MFWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (template.getResultExpression() != null && url.matches(template.getResultExpression())) {
                    finishWith("COMPLETED", url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWith("CANCEL", webView.getUrl());
    }

    private void finishWith(String type, String url) {
        setResult(RESULT_OK, new Intent().putExtra("type", type).putExtra("url", url)
                .putExtra("expr", template.getResultExpression()).putExtra("ssoTemplate", template.getSsoTemplate())
                .putExtra("paymentMeta", template.getPaymentMeta()));
        finish();
    }
}
