package com.albelix.utils;

import org.json.JSONObject;

/**
 * The licence server's answer, or a grant action in a booking reply: whether the member holds the
 * licence, what to tell them, and where they can get it (a link of the app, a paywall). A grant
 * action may also say that the member's session ended.
 */
public class LicenceResponse {

    final boolean granted;
    final String title;
    final String message;
    final String link;
    final String payWallUrl;
    public final boolean forceLogout;

    public LicenceResponse(JSONObject json) {
        granted = json.optBoolean("granted");
        title = json.optString("title", null);
        message = json.optString("message", null);
        link = json.optString("link", null);
        payWallUrl = json.optString("payWallUrl", null);
        forceLogout = json.optBoolean("forceLogout");
    }
}
