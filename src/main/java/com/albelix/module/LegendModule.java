package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendModule extends Module {

    String bannerImage;

    public LegendModule() {
    }

    public LegendModule(JSONObject json) {
        super(json);
        bannerImage = json.optString("bannerImage", null);
    }

    /** The card's banner: a path under the active host. */
    public String getBannerImage() {
        return bannerImage;
    }
}
