/*
 * Adds the booking tile's basket switch and starting favourite filter to the fields Module reads.
 */
package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MFBookingModule extends Module {

    boolean isShowBasket;
    /** The schedule filter (JSON) that favourites of this module start from. */
    String favouriteFilters;

    public MFBookingModule() {
    }

    public MFBookingModule(JSONObject json) {
        super(json);
        // optBoolean gives false when the key is missing, so isShowBasket defaults to false.
        isShowBasket = json.optBoolean("isShowBasket");
        favouriteFilters = json.optString("favouriteFilters", null);
    }

    public boolean getIsShowBasket() {
        return isShowBasket;
    }

    public String getFavouriteFilters() {
        return favouriteFilters;
    }
}
