/*
 * Base of every home tile. The JSON constructor reads the shared fields, and fromJSON picks a
 * subclass by the "type" string; each subclass constructor calls this one before reading its own
 * keys. Types without a subclass, and unknown or missing types, yield a plain Module.
 */
package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * One module of the app (a home tile): its id, name, type and the parameters its screen reads.
 */
@Parcel
public class Module {

    public enum ModuleType {
        NEWS, WEB_VIEW, LEGEND_MEMBERSHIP, SHOP_FRONT, LOCATION_FINDER, MF_BOOKING, ACHIEVEMENTS, PERSONAL_COMM, UNKNOWN;

        /**
         * valueOf throws on null or on any name not declared here, including the empty string that
         * optString gives for a missing key; all such cases map to UNKNOWN.
         */
        static ModuleType from(String name) {
            try {
                return ModuleType.valueOf(name);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    Integer id;
    String name;
    public ModuleType type;
    String param1;
    String providerId;
    String icon;

    public Module() {
    }

    public Module(JSONObject json) {
        // has is checked first so that a missing id stays null, where optInt alone would give 0.
        id = json.has("id") ? json.optInt("id") : null;
        name = json.optString("name", null);
        type = ModuleType.from(json.optString("type"));
        param1 = json.optString("param1", null);
        providerId = json.optString("providerId", null);
        icon = json.optString("icon", null);
    }

    /** The module of a JSON description, as the subclass its type names. */
    public static Module fromJSON(JSONObject json) {
        // NEWS, LOCATION_FINDER, PERSONAL_COMM and UNKNOWN all reach default.
        switch (ModuleType.from(json.optString("type"))) {
            case WEB_VIEW:
                return new WebModule(json);
            case LEGEND_MEMBERSHIP:
                return new LegendModule(json);
            case SHOP_FRONT:
                return new ShopFrontModule(json);
            case MF_BOOKING:
                return new MFBookingModule(json);
            case ACHIEVEMENTS:
                return new AchievementsModule(json);
            default:
                return new Module(json);
        }
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam1() {
        return param1;
    }

    public String getProviderIdAsString() {
        return providerId;
    }

    public String getIcon() {
        return icon;
    }
}
