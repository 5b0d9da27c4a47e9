package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MFBookingModule extends Module {

    public MFBookingModule() {
    }

    public MFBookingModule(JSONObject json) {
        super(json);
    }
}
