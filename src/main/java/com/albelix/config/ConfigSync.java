package com.albelix.config;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/**
 * Fetches the config of the active club (the app's own club when none is active yet) and keeps it
 * in Config: the club, its style and flags. The listener gets Config.getInstance().
 */
public class ConfigSync extends MFBaseRequest {

    public ConfigSync(BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/config", listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        Config config = Config.getInstance();
        config.setServerConfig(response);
        JSONObject club = response.optJSONObject("club");
        if (club != null) {
            config.setActiveClub(new Club(club));
        }
        config.updateConfigLastSync();
        if (listener != null) {
            listener.onSuccessResponse(this, config);
        }
    }
}
