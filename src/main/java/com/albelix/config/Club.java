/*
 * Holds a club's id and name read from JSON, and writes them back under the same keys, so that
 * Config can store and reload the active club.
 */
package com.albelix.config;

import org.json.JSONObject;

/**
 * The club the app shows; the active one is kept by Config.
 */
public class Club {

    private String id;
    private String name;

    public Club(JSONObject json) {
        // optString gives "" for a missing key.
        this.id = json.optString("id");
        this.name = json.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
