/*
 * Gives the achievements tile its own class but adds nothing to what Module reads.
 */
package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class AchievementsModule extends Module {

    public AchievementsModule() {
    }

    public AchievementsModule(JSONObject json) {
        super(json);
    }
}
