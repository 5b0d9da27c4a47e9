package com.albelix.shopFront.modal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One playlist collection: its header and its rows (the collection's tags).
 */
public class PlayListSection {

    public PlayListHeader header;
    public ArrayList<PlayListItem> rows;

    public PlayListSection(JSONObject json) throws JSONException {
        header = new PlayListHeader(json.getJSONObject("header"));
        rows = PlayListItem.listFrom(json.optJSONArray("rows"));
    }
}
