/*
 * Stand-in routes of the app API for the app's start and its home screen: the club's config, its
 * home screen and the user's notification consent. Answers are computed from the Backend's store:
 *   "clubs": [{id, name, active?, accountActive?, config: {style, personalCommEnabled,
 *              pushNotificationEnabled, beaconRegions, configTTL, ...}, homeScreen: {id, layout, moduleIds}}]
 *   "modules": [{id, name, type, param1, ...}]
 * The first club is the app's own club, whose config a first start gets.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HomeRoutes {

    static void register(Backend backend) {
        // the home screen last computed per club; served again unless the app forces a refresh
        final Map<String, JSONObject> served = new ConcurrentHashMap<>();

        backend.route("/config", (b, request) -> {
            String clubId = request.headers.get("clubid");
            JSONObject club = clubId == null ? b.list("clubs").optJSONObject(0) : b.find("clubs", "id", clubId);
            if (club == null) {
                return Backend.Reply.error(404, 3, "Club not found", "No club " + clubId);
            }
            JSONObject config = club.optJSONObject("config");
            JSONObject answer = config == null ? new JSONObject() : new JSONObject(config.toString());
            answer.put("club", new JSONObject().put("id", club.getString("id")).put("name", club.getString("name")));
            return Backend.Reply.ok(answer);
        });

        backend.route("/home/screen", (b, request) -> {
            String clubId = request.headers.get("clubid");
            JSONObject club = b.find("clubs", "id", clubId);
            if (club == null) {
                return Backend.Reply.error(404, 3, "Club not found", "No club " + clubId);
            }
            if (!club.optBoolean("accountActive", true)) {
                return Backend.Reply.error(403, 4, "Account not active", "The account of club " + clubId + " is not active");
            }
            if (!club.optBoolean("active", true)) {
                return Backend.Reply.error(403, 6, "Club not active", "Club " + clubId + " is not active");
            }
            JSONObject homeScreen = club.optJSONObject("homeScreen");
            if (homeScreen == null) {
                return Backend.Reply.error(404, 5, "No home screen", "Club " + clubId + " has no home screen");
            }
            if (!"true".equals(request.query.get("forceRefresh")) && served.containsKey(clubId)) {
                return Backend.Reply.ok(served.get(clubId));
            }
            JSONArray tiles = new JSONArray();
            JSONArray moduleIds = homeScreen.optJSONArray("moduleIds");
            for (int i = 0; moduleIds != null && i < moduleIds.length(); i++) {
                JSONObject module = b.find("modules", "id", moduleIds.optString(i));
                if (module != null) {
                    tiles.put(new JSONObject(module.toString()));
                }
            }
            JSONObject answer = new JSONObject().put("responseStatus", "OK").put("data", new JSONObject()
                    .put("id", homeScreen.getInt("id")).put("layout", homeScreen.optString("layout", "LIST")).put("tiles", tiles));
            served.put(clubId, answer);
            return Backend.Reply.ok(answer);
        });

        backend.route("/user/consent", (b, request) -> {
            JSONObject consent = request.json().put("clubId", request.headers.get("clubid"));
            synchronized (b.store) {
                b.list("userConsents").put(consent);
            }
            return Backend.Reply.ok(new JSONObject().put("responseStatus", "OK"));
        });
    }
}
