/*
 * Parses one filter tag from JSON: its id, its title and its list of relative tag ids. isSelected
 * starts false.
 */
package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tag of a filter section; selecting it also selects its relative tags.
 */
public class TagGroupListItem {

    public String id;
    public String title;
    /**
     * Not read from JSON; the filter sheet's check box sets it.
     */
    public boolean isSelected;
    public ArrayList<String> relativeTagIds = new ArrayList<>();

    public TagGroupListItem(JSONObject json) {
        id = json.optString("id", null);
        title = json.optString("title", null);
        JSONArray relatives = json.optJSONArray("relativeTagIds");
        for (int i = 0; relatives != null && i < relatives.length(); i++) {
            // optString turns each entry into text, so numeric ids are stored in string form. A
            // missing array leaves the list empty.
            relativeTagIds.add(relatives.optString(i));
        }
    }
}
