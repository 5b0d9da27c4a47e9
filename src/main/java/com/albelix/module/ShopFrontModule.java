package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ShopFrontModule extends Module {

    public ShopFrontModule() {
    }

    public ShopFrontModule(JSONObject json) {
        super(json);
    }
}
