package com.albelix.myfitapplib.model;

import com.albelix.module.Module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A club's home screen as the home API gives it: its id, its layout ("GRID" or "LIST") and its
 * tiles, one module each.
 */
public class ModelHomeScreen {

    public int homeScreenId;
    public String layout;
    public ArrayList<Module> tiles = new ArrayList<>();

    /** @throws JSONException when the answer holds no home screen */
    public ModelHomeScreen(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        homeScreenId = data.getInt("id");
        layout = data.optString("layout", "LIST");
        JSONArray modules = data.getJSONArray("tiles");
        for (int i = 0; i < modules.length(); i++) {
            tiles.add(Module.fromJSON(modules.getJSONObject(i)));
        }
    }
}
