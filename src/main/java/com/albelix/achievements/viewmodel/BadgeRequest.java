/*
 * Asks the active host for one badge by id, as a GET whose memberId goes in the query string; the
 * answer's "data" object becomes a Badge, and the listener then gets this request itself as the
 * response.
 */
package com.albelix.achievements.viewmodel;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/**
 * Fetches one achievement badge of the signed-in user. On success the parsed badge is in `badge`
 * before the listener is called.
 */
public class BadgeRequest extends MFBaseRequest {

    /**
     * Stays null until a parse succeeds.
     */
    public Badge badge = null;

    public BadgeRequest(BaseApiClient.Listener listener, String achievementId) {
        super(Preferences.getActiveHost(App.instance()) + "/achievements/badge/" + achievementId, listener);
        AppUser user = AppUser.getMFUserForCurrentAccount();
        if (user != null) {
            addParam("memberId", user.getMemberId());
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            // A missing "data" object, or a value Badge cannot read, throws here; that is reported
            // as ERROR_UNKNOWN and the success call is skipped.
            badge = new Badge(response.getJSONObject("data"));
        } catch (Exception e) {
            failWith(ERROR_UNKNOWN, null);
            return;
        }
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }
}
