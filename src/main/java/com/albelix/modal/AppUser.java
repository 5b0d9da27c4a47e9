package com.albelix.modal;

import com.albelix.config.Config;

import org.json.JSONObject;

/**
 * A signed-in user: member id, name, the session token and the metadata a provider keeps for them.
 */
public class AppUser {

    private String memberId;
    private String name;
    private String token;
    private String metaData;

    public AppUser(JSONObject json) {
        memberId = json.optString("memberId", null);
        name = json.optString("name", null);
        token = json.optString("token", null);
        metaData = json.optString("metaData", null);
    }

    /** The user signed in to the app, or null. */
    public static AppUser getMFUserForCurrentAccount() {
        return Config.getInstance().getCurrentUser();
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("memberId", memberId);
            json.put("name", name);
            json.put("token", token);
            json.put("metaData", metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
