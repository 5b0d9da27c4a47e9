package com.albelix.mfClass.model;

import com.albelix.module.WebModule;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A payment the server asks for: the page to pay on, the pattern of the page address that ends
 * the payment, and the template and meta data the payment status request sends back.
 */
@Parcel
public class MFPaymentTemplate {

    WebModule webModule;
    String proceedButton;
    String resultExpression;
    String ssoTemplate;
    String paymentMeta;

    public MFPaymentTemplate() {
    }

    public MFPaymentTemplate(JSONObject json) {
        JSONObject page = json.optJSONObject("webModule");
        webModule = page == null ? null : new WebModule(page);
        proceedButton = json.optString("proceedButton", null);
        resultExpression = json.optString("resultExpression", null);
        ssoTemplate = json.optString("ssoTemplate", null);
        paymentMeta = json.optString("paymentMeta", null);
    }

    public WebModule getWebModule() {
        return webModule;
    }

    /** The label of the button that confirms the purchase first; null opens the page at once. */
    public String getProceedButton() {
        return proceedButton;
    }

    public String getResultExpression() {
        return resultExpression;
    }

    public String getSsoTemplate() {
        return ssoTemplate;
    }

    public String getPaymentMeta() {
        return paymentMeta;
    }
}
