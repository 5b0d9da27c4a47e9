/*
 * Adds the page address that ActivityWebView loads to the fields Module reads.
 */
package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A module that shows one web page.
 */
@Parcel
public class WebModule extends Module {

    String webViewUrl;

    public WebModule() {
        // A WebModule built with this constructor gets WEB_VIEW, which only the JSON constructor
        // would otherwise set.
        type = ModuleType.WEB_VIEW;
    }

    public WebModule(JSONObject json) {
        super(json);
        webViewUrl = json.optString("webViewUrl", null);
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }
}
