package com.albelix.trainer.model;

import com.albelix.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

/** The trainer signed in on this device, kept in the settings under "trainer": {id, name, permissions}. */
public class Trainer {

    private final JSONObject json;

    private Trainer(JSONObject json) {
        this.json = json;
    }

    public static Trainer getFromLocalStore() {
        String stored = Config.getInstance().getPreferences().getString("trainer", null);
        try {
            return stored == null ? null : new Trainer(new JSONObject(stored));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean hasAppAdminPermission() {
        return json.optJSONArray("permissions") != null && json.optJSONArray("permissions").toString().contains("\"APP_ADMIN\"");
    }
}
