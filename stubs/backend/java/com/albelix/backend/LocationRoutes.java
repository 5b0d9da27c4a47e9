/*
 * Stand-in routes of the app API for the location finder: a module's locations. Answers are
 * computed from the Backend's store.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class LocationRoutes {

    static void register(Backend backend) {
        // store "locations": [{id, moduleId, name, street, city, postCode, phone, websiteUrl, email, latitude, longitude}]
        backend.route("/locations/list", (b, request) -> {
            String[] moduleId = request.rest("/locations/list");
            return Backend.Reply.ok(new JSONObject().put("data", new JSONArray(b.all("locations", "moduleId", moduleId.length == 1 ? moduleId[0] : null))));
        });
    }
}
