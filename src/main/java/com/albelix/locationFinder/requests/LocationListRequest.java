/*
 * Gets a module's locations from /locations/list/<moduleId> under the active host, parses each
 * entry of the answer's data array into a Location, and then calls the listener with this request.
 */
package com.albelix.locationFinder.requests;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the locations of a location finder module. On success they are in `rows`.
 */
public class LocationListRequest extends MFBaseRequest {

    public ArrayList<Location> rows = new ArrayList<>();

    public LocationListRequest(Integer moduleId, BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/locations/list/" + moduleId, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        JSONArray data = response.optJSONArray("data");
        // A missing data array gives no rows; an entry that fails to parse, such as one without an
        // id, is skipped and the rest still load.
        for (int i = 0; data != null && i < data.length(); i++) {
            try {
                rows.add(new Location(data.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }
}
