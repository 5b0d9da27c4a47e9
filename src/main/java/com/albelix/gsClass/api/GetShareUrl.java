/*
 * Posts to a path under the active host and turns the answer's data.deepLinkUrl into a
 * DeepLinkInfo for the listener; an answer without that link ends as an unknown error instead.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.splash.DeepLinkInfo;

import org.json.JSONObject;

/** Asks the app API for a link to an item (addParam "externalId", "moduleId"); the listener gets a DeepLinkInfo. */
public class GetShareUrl extends MFBaseRequest {

    public GetShareUrl(String path, BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + path, listener);
        setRequestMethod(METHOD_POST);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Either a missing data object or a missing deepLinkUrl leaves link null.
        String link = data == null ? null : data.optString("deepLinkUrl", null);
        if (link == null) {
            failWith(ERROR_UNKNOWN, null);
            return;
        }
        listener.onSuccessResponse(this, new DeepLinkInfo(link));
    }
}
