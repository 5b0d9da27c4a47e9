/*
 * Parses a tag group and its tags from JSON, keeping the tags in the array's order.
 */
package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One section of the filter: a tag group and its tags.
 */
public class TagGroupSection {

    public String id;
    public String title;
    public ArrayList<TagGroupListItem> items = new ArrayList<>();

    public TagGroupSection(JSONObject json) {
        id = json.optString("id", null);
        title = json.optString("title", null);
        // A missing items array leaves the section with an empty list, never null.
        JSONArray tags = json.optJSONArray("items");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            items.add(new TagGroupListItem(tags.optJSONObject(i)));
        }
    }
}
