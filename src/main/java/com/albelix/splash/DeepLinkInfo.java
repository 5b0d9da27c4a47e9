package com.albelix.splash;

import android.net.Uri;

import com.albelix.utils.Utils;

/**
 * A link to a screen of the app: scheme://&lt;screen&gt;/&lt;id&gt;, or a universal link
 * https://&lt;host&gt;/&lt;screen&gt;/&lt;id&gt;. isLicenceCheck marks a link given by a licence check.
 */
public class DeepLinkInfo {

    public boolean isLicenceCheck;
    private final String deepLinkUrl;

    public DeepLinkInfo(String link) {
        deepLinkUrl = link;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getScreen() {
        Uri uri = Uri.parse(deepLinkUrl);
        if (Utils.isAUniversalLink(deepLinkUrl)) {
            return uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        }
        return uri.getHost();
    }

    public String getId() {
        return Uri.parse(deepLinkUrl).getLastPathSegment();
    }
}
