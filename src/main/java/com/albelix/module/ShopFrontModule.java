package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The shop front module: the shop front it shows and whether its discovery (filter) is on.
 */
@Parcel
public class ShopFrontModule extends Module {

    public boolean discoveryEnabled;
    String shopFrontId;

    public ShopFrontModule() {
    }

    public ShopFrontModule(JSONObject json) {
        super(json);
        discoveryEnabled = json.optBoolean("discoveryEnabled");
        shopFrontId = json.optString("shopFrontId", null);
    }

    public String getShopFrontId() {
        return shopFrontId;
    }
}
