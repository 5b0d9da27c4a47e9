/*
 * Stand-in routes of the app API under the active host: news, usage logs and the event log.
 * Answers are computed from the Backend's store.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class AppApiRoutes {

    static void register(Backend backend) {
        // store "news": [{id, moduleId, title, body, imageUrl, publishDate, ...}], "newsConfig": {baseUrl, defaultCssUrl}
        backend.route("/news/item", (b, request) -> {
            String[] id = request.rest("/news/item");
            JSONObject article = id.length == 1 ? b.find("news", "id", id[0]) : null;
            if (article == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No article " + String.join("/", id));
            }
            JSONObject answer = new JSONObject().put("data", article);
            JSONObject config = b.store.optJSONObject("newsConfig");
            if (config != null) {
                answer.put("config", config);
            }
            return Backend.Reply.ok(answer);
        });
        backend.route("/news/list", (b, request) -> {
            String[] moduleId = request.rest("/news/list");
            return Backend.Reply.ok(new JSONObject().put("data", new JSONArray(b.all("news", "moduleId", moduleId.length == 1 ? moduleId[0] : null))));
        });
        backend.route("/log/event", (b, request) -> {
            b.logs.add(request.json());
            return Backend.Reply.ok(new JSONObject().put("responseStatus", "OK"));
        });
        backend.route("/events", (b, request) -> {
            JSONArray records = request.json().getJSONArray("events");
            for (int i = 0; i < records.length(); i++) {
                b.events.add(records.getJSONObject(i));
            }
            return Backend.Reply.ok(new JSONObject().put("responseStatus", "OK"));
        });
    }
}
