package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendModule extends Module {

    public LegendModule() {
    }

    public LegendModule(JSONObject json) {
        super(json);
    }
}
