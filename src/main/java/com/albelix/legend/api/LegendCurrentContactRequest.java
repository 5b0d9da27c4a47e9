package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;

import org.json.JSONObject;

/**
 * The contact of the logged-in Legend user at one provider (firstName, lastName, membership).
 * On success the contact is stored as the Legend user's metadata before the listener is called
 * with this request.
 */
public class LegendCurrentContactRequest extends LegendBaseRequest {

    public String providerId;

    public LegendCurrentContactRequest(String baseUrl, BaseApiClient.Listener<BaseApiClient> listener) {
        super(baseUrl + "/contact/current", listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addParam("providerId", providerId);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        AppUser user = Config.getInstance().getLegendUser();
        if (user != null) {
            user.setMetaData(response.toString());
            Config.getInstance().setLegendUser(user);
        }
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }
}
