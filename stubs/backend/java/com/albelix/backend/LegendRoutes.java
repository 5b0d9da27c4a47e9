/*
 * Stand-in routes of the Legend API (membership provider) under /legend: a plain sign-in that
 * accepts the users of the store and hands out tokens, and the current contact of the token's
 * member at the provider asked for. Answers are computed from the Backend's store.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class LegendRoutes {

    static void register(Backend backend) {
        // store "legendUsers": [{username, password, memberId, name}]; tokens go to "legendTokens"
        backend.route("/legend/login", (b, request) -> {
            JSONObject body = request.json();
            JSONObject user = b.find("legendUsers", "username", body.optString("username"));
            if (user == null || !user.optString("password").equals(body.optString("password"))) {
                return Backend.Reply.error(401, 1012, "Login failed", "Wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            synchronized (b.store) {
                b.list("legendTokens").put(new JSONObject().put("token", token).put("memberId", user.getString("memberId")));
            }
            return Backend.Reply.ok(new JSONObject().put("memberId", user.getString("memberId"))
                    .put("name", user.optString("name")).put("token", token));
        });
        // store "legendContacts": [{memberId, providerId, firstName, lastName, membership: {name, memberNo, barcode}}]
        backend.route("/legend/contact/current", (b, request) -> {
            String authorization = request.headers.getOrDefault("authorization", "");
            JSONObject token = b.find("legendTokens", "token", authorization.replaceFirst("^Bearer ", ""));
            if (token == null) {
                return Backend.Reply.error(401, 1013, "Not logged in", "Please log in again");
            }
            JSONArray contacts = b.list("legendContacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                if (contact.optString("memberId").equals(token.getString("memberId"))
                        && contact.optString("providerId").equals(request.query.get("providerId"))) {
                    return Backend.Reply.ok(contact);
                }
            }
            return Backend.Reply.error(404, 1008, "No membership", "No membership card at this club");
        });
    }
}
