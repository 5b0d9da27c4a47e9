package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;

/**
 * A request to the Legend API. It sends the stored Legend credential's token; an answer with
 * code 1013 (no valid credential) forgets that credential, so the user is asked to log in again.
 */
public class LegendBaseRequest extends BaseApiClient {

    public static final int ERROR_NOT_AUTHENTICATED = 1013;

    public LegendBaseRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        AppUser user = Config.getInstance().getLegendUser();
        if (user != null && user.getToken() != null) {
            addHeader("Authorization", "Bearer " + user.getToken());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (error.getCode() == ERROR_NOT_AUTHENTICATED) {
            Config.getInstance().setLegendUser(null);
        }
        super.handleErrorResponse(error);
    }
}
