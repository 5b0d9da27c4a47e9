package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row of the shop front's lists: a playlist (collection), a tag of a collection or an item of a
 * tag.
 */
public class PlayListItem {

    public String id;
    public String title;
    public String image;

    public PlayListItem(JSONObject json) {
        id = json.optString("id", null);
        title = json.optString("title", null);
        image = json.optString("image", null);
    }

    /** The rows of a JSON array; empty for none. */
    public static ArrayList<PlayListItem> listFrom(JSONArray array) {
        ArrayList<PlayListItem> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new PlayListItem(array.optJSONObject(i)));
        }
        return list;
    }
}
