package com.albelix.api;

import com.albelix.config.Club;
import com.albelix.config.Config;

/**
 * A request to the app API under the active host. It names the active club and the app's
 * language in its headers.
 */
public class MFBaseRequest extends BaseApiClient {

    public MFBaseRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        Club club = Config.getInstance().getActiveClub();
        if (club != null) {
            addHeader("clubId", club.getId());
        }
        String language = Config.getInstance().getSelectedLanguage();
        if (language != null) {
            addHeader("Accept-Language", language);
        }
    }
}
