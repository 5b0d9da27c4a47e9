/*
 * Parses a tag from JSON: its text fields and image, the items that belong to it, and its filter
 * sections built as TagGroupSection objects. Absent text keys become null, while items and
 * filterSections are always lists, empty when their arrays are missing.
 */
package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A tag: its header, its items and the sections (tag groups) its items can be filtered by.
 */
public class TagInfo {

    public String id;
    public String tagGroupId;
    public String title;
    public String subTitle;
    public String description;
    public String image;
    public ArrayList<PlayListItem> items;
    /**
     * Created here, so a response without filterSections gives an empty list.
     * FilterBottomSheetFragment shows this list when it was given no rows.
     */
    public ArrayList<TagGroupSection> filterSections = new ArrayList<>();

    public TagInfo(JSONObject json) {
        id = json.optString("id", null);
        tagGroupId = json.optString("tagGroupId", null);
        title = json.optString("title", null);
        subTitle = json.optString("subTitle", null);
        description = json.optString("description", null);
        image = json.optString("image", null);
        // listFrom returns an empty list for a missing array, so items is never null.
        items = PlayListItem.listFrom(json.optJSONArray("items"));
        JSONArray sections = json.optJSONArray("filterSections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            filterSections.add(new TagGroupSection(sections.optJSONObject(i)));
        }
    }
}
