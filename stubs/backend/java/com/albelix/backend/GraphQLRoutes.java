/*
 * Stand-in for the app's AppSync GraphQL API (personal messages) at /graphql, answering the four
 * operations by their "operationName" from the Backend's store, and for the app API's message
 * actions at /deepAction/<action>.
 *
 * store "conversations":     [{id, name, displayPictureUrl, deleted}]
 *       "userConversations": [{conversationId, userId, unreadCount, notificationStatus}]
 *       "messages":          [{id, conversationId, from, to, createdTime, receivedTime, readTime,
 *                              text, attachments (a JSON array as a string), campaignId, ...}]
 *       "deepActions":       [{action}], the actions the app API knows
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class GraphQLRoutes {

    static void register(Backend backend) {
        backend.route("/graphql", (b, request) -> {
            JSONObject body = request.json();
            JSONObject variables = body.optJSONObject("variables");
            if (variables == null) {
                variables = new JSONObject();
            }
            synchronized (b.store) {
                return Backend.Reply.ok(answer(b, body.optString("operationName"), variables));
            }
        });
        backend.route("/deepAction", (b, request) -> {
            String[] action = request.rest("/deepAction");
            if (action.length != 1 || b.find("deepActions", "action", action[0]) == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No action " + String.join("/", action));
            }
            return Backend.Reply.ok(new JSONObject().put("responseStatus", "OK"));
        });
    }

    private static JSONObject answer(Backend b, String operation, JSONObject v) throws Exception {
        switch (operation) {
            case "GetUserConversations": {
                JSONArray items = new JSONArray();
                for (JSONObject userConversation : b.all("userConversations", "userId", v.optString("userId"))) {
                    JSONObject conversation = b.find("conversations", "id", userConversation.optString("conversationId"));
                    if (conversation != null) {
                        items.put(new JSONObject(userConversation.toString())
                                .put("conversation", new JSONObject(conversation.toString()).put("deleted", conversation.optBoolean("deleted"))));
                    }
                }
                return data("getUserConversations", new JSONObject().put("items", items));
            }
            case "ListNewMessagesByTime": {
                Instant after = Instant.parse(v.getString("createdTime"));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject message : b.all("messages", null, null)) {
                    String convUserId = message.optString("conversationId") + "_" + message.optString("to");
                    if (convUserId.equals(v.optString("convUserId")) && Instant.parse(message.getString("createdTime")).isAfter(after)) {
                        found.add(message);
                    }
                }
                found.sort((m1, m2) -> Instant.parse(m1.optString("createdTime")).compareTo(Instant.parse(m2.optString("createdTime"))));
                return data("listNewMessagesByTime", new JSONObject().put("items", new JSONArray(found)));
            }
            case "UpdateReceivedAndReadTimeInMessage": {
                JSONObject message = b.find("messages", "id", v.optString("id"));
                if (message == null || !v.optString("conversationIdUserId").equals(message.optString("conversationId") + "_" + message.optString("to"))) {
                    return error("updateReceivedAndReadTimeInMessage", "No message " + v.optString("id"));
                }
                // a received time is set once: the one given, else the time of the call
                if (message.isNull("receivedTime")) {
                    message.put("receivedTime", v.isNull("receivedTime") ? now() : v.getString("receivedTime"));
                }
                if (!v.isNull("readTime")) {
                    message.put("readTime", v.getString("readTime"));
                }
                return data("updateReceivedAndReadTimeInMessage", new JSONObject().put("id", message.get("id"))
                        .put("receivedTime", message.opt("receivedTime")).put("readTime", message.opt("readTime")));
            }
            case "UpdateUnreadCount": {
                for (JSONObject userConversation : b.all("userConversations", "userId", v.optString("userId"))) {
                    if (userConversation.optString("conversationId").equals(v.optString("conversationId"))) {
                        userConversation.put("unreadCount", v.getInt("unreadCount"));
                        return data("updateUnreadCount", new JSONObject(userConversation.toString()));
                    }
                }
                return error("updateUnreadCount", "No conversation " + v.optString("conversationId") + " of " + v.optString("userId"));
            }
            default:
                return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", "Unknown operation " + operation)));
        }
    }

    private static JSONObject data(String field, JSONObject value) throws Exception {
        return new JSONObject().put("data", new JSONObject().put(field, value));
    }

    private static JSONObject error(String field, String message) throws Exception {
        return new JSONObject().put("data", new JSONObject().put(field, JSONObject.NULL))
                .put("errors", new JSONArray().put(new JSONObject().put("message", message)));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
