/*
 * Stand-in routes of the app API under the active host for achievements: a user's badge by id.
 * Answers are computed from the Backend's store.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class AchievementRoutes {

    static void register(Backend backend) {
        // store "achievements": [{id, memberId, name, description, image, achievedDate, progress,
        // progressBarSubTitle, progressSplit: {title, progressBarDetail: [{label, progress, progressLabel}]}}]
        backend.route("/achievements/badge", (b, request) -> {
            String[] id = request.rest("/achievements/badge");
            String memberId = request.query.get("memberId");
            JSONArray achievements = b.list("achievements");
            for (int i = 0; id.length == 1 && i < achievements.length(); i++) {
                JSONObject badge = achievements.getJSONObject(i);
                if (id[0].equals(badge.optString("id")) && badge.optString("memberId").equals(memberId)) {
                    return Backend.Reply.ok(new JSONObject().put("data", badge));
                }
            }
            return Backend.Reply.error(404, 1008, "Not found", "No achievement " + String.join("/", id));
        });
    }
}
