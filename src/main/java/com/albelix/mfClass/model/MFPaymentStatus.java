package com.albelix.mfClass.model;

import org.json.JSONObject;

/** The server's word on a payment: what to tell the user, whether to reload, a link to open. */
public class MFPaymentStatus {

    private boolean reload;
    private String applink;
    private String title;
    private String message;

    public MFPaymentStatus() {
    }

    public MFPaymentStatus(JSONObject json) {
        reload = json.optBoolean("reload");
        applink = json.optString("applink", null);
        title = json.optString("title", null);
        message = json.optString("message", null);
    }

    public boolean getReload() {
        return reload;
    }

    public String getApplink() {
        return applink;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
