/*
 * Stand-in routes of the SL API (under /sl) for the shop front: a shop front's playlists, a
 * collection, a tag with its items and filter sections, and the filter. Answers are computed from
 * the Backend's store:
 *   "shopFronts":    [{id, completedWorkoutsEnabled, favouritesEnabled, recentlyViewedEnabled}]
 *   "collections":   [{id, shopFrontId, title, image, subTitle, description, tagIds}]
 *   "tagGroups":     [{id, title}]
 *   "tags":          [{id, tagGroupId, title, subTitle, description, image, relativeTagIds}]
 *   "filterConfigs": [{id, tagGroupIds}]
 *   "items":         [{id, shopFrontId, title, image, tagIds}]
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class ShopFrontRoutes {

    static void register(Backend backend) {
        backend.route("/sl/shopfront", (b, request) -> {
            String[] rest = request.rest("/sl/shopfront");
            JSONObject shopFront = rest.length > 0 ? b.find("shopFronts", "id", rest[0]) : null;
            if (shopFront == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No shop front " + String.join("/", rest));
            }
            if (rest.length == 2 && rest[1].equals("filter") && request.method.equals("POST")) {
                return Backend.Reply.ok(new JSONObject().put("items", filter(b, shopFront.getString("id"), request.json())));
            }
            JSONArray playlists = new JSONArray();
            for (JSONObject collection : b.all("collections", "shopFrontId", shopFront.getString("id"))) {
                playlists.put(row(collection));
            }
            return Backend.Reply.ok(new JSONObject().put("playlists", playlists)
                    .put("completedWorkoutsEnabled", shopFront.optBoolean("completedWorkoutsEnabled"))
                    .put("favouritesEnabled", shopFront.optBoolean("favouritesEnabled"))
                    .put("recentlyViewedEnabled", shopFront.optBoolean("recentlyViewedEnabled")));
        });
        backend.route("/sl/collection", (b, request) -> {
            String[] id = request.rest("/sl/collection");
            JSONObject collection = id.length == 1 ? b.find("collections", "id", id[0]) : null;
            if (collection == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No collection " + String.join("/", id));
            }
            JSONArray rows = new JSONArray();
            JSONArray tagIds = collection.optJSONArray("tagIds");
            for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
                JSONObject tag = b.find("tags", "id", tagIds.getString(i));
                if (tag != null) {
                    rows.put(row(tag));
                }
            }
            JSONObject header = new JSONObject();
            for (String field : new String[]{"title", "image", "subTitle", "description"}) {
                header.put(field, collection.opt(field));
            }
            return Backend.Reply.ok(new JSONObject().put("header", header).put("rows", rows));
        });
        backend.route("/sl/tag", (b, request) -> {
            String[] id = request.rest("/sl/tag");
            JSONObject tag = id.length == 1 ? b.find("tags", "id", id[0]) : null;
            if (tag == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No tag " + String.join("/", id));
            }
            // the filter's sections: the groups of the filter config asked for, else every group
            // but the tag's own
            JSONArray groupIds = new JSONArray();
            String configId = request.query.get("filterConfigId");
            if (configId != null) {
                JSONObject config = b.find("filterConfigs", "id", configId);
                if (config == null) {
                    return Backend.Reply.error(404, 1008, "Not found", "No filter config " + configId);
                }
                groupIds = config.getJSONArray("tagGroupIds");
            } else {
                JSONArray groups = b.list("tagGroups");
                for (int i = 0; i < groups.length(); i++) {
                    if (!groups.getJSONObject(i).getString("id").equals(tag.optString("tagGroupId"))) {
                        groupIds.put(groups.getJSONObject(i).getString("id"));
                    }
                }
            }
            JSONArray sections = new JSONArray();
            for (int g = 0; g < groupIds.length(); g++) {
                JSONObject group = b.find("tagGroups", "id", groupIds.getString(g));
                JSONArray groupTags = new JSONArray();
                JSONArray tags = b.list("tags");
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject other = tags.getJSONObject(i);
                    if (groupIds.getString(g).equals(other.optString("tagGroupId"))) {
                        groupTags.put(new JSONObject().put("id", other.getString("id")).put("title", other.opt("title"))
                                .put("relativeTagIds", other.optJSONArray("relativeTagIds")));
                    }
                }
                sections.put(new JSONObject().put("id", groupIds.getString(g))
                        .put("title", group == null ? null : group.opt("title")).put("items", groupTags));
            }
            JSONObject answer = new JSONObject(tag, new String[]{"id", "tagGroupId", "title", "subTitle", "description", "image"});
            JSONObject only = new JSONObject().put("tag", new JSONArray().put(tag.getString("id")));
            return Backend.Reply.ok(answer.put("items", filter(b, null, only)).put("filterSections", sections));
        });
    }

    /** The items (of the shop front, or of any) that carry every tag of every array in the query. */
    private static JSONArray filter(Backend b, String shopFrontId, JSONObject query) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray items = b.list("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean matches = shopFrontId == null || shopFrontId.equals(item.optString("shopFrontId"));
            String carried = String.valueOf(item.optJSONArray("tagIds"));
            for (Iterator<String> keys = query.keys(); matches && keys.hasNext(); ) {
                JSONArray tags = query.optJSONArray(keys.next());
                for (int t = 0; tags != null && t < tags.length(); t++) {
                    matches &= carried.contains(JSONObject.quote(tags.getString(t)));
                }
            }
            if (matches) {
                found.put(row(item));
            }
        }
        return found;
    }

    private static JSONObject row(JSONObject source) throws Exception {
        return new JSONObject(source, new String[]{"id", "title", "image"});
    }
}
