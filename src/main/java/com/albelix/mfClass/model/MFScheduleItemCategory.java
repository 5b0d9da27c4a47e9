/*
 * Holds a schedule item category's id and name, read from JSON with absent keys left null; only
 * getName exposes them.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MFScheduleItemCategory {

    String id;
    String name;

    public MFScheduleItemCategory() {
    }

    MFScheduleItemCategory(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
    }

    public String getName() {
        return name;
    }
}
