/*
 * Reads a collection header's title, image, subtitle and description from JSON.
 */
package com.albelix.shopFront.modal;

import org.json.JSONObject;

/**
 * The header of a playlist collection.
 */
public class PlayListHeader {

    public String title;
    public String image;
    public String subTitle;
    public String description;

    public PlayListHeader(JSONObject json) {
        // With null as the fallback, an absent key leaves the field null instead of an empty
        // string.
        title = json.optString("title", null);
        image = json.optString("image", null);
        subTitle = json.optString("subTitle", null);
        description = json.optString("description", null);
    }
}
