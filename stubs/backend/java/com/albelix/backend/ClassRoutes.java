/*
 * Stand-in routes of the class schedule: the SL API under /sl (a session as a member sees it, the
 * actions of its buttons that change bookings, spots, the basket, the payment status, the licence
 * check) and /event/createDeepLink of the app API. Answers are computed from the Backend's store:
 * "sessions" [{id, title, capacity, spots: [{spotId, label}], price, proceedButton, buttons:
 * [{when: [statuses], withSpot, action, ...button fields}], ...session fields}], "bookings",
 * "carts", "payments". The licence check always refuses. A payment stays unpaid unless a test
 * calls markPaid; a "paid" field in the loaded store is ignored.
 */
package com.albelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRoutes {

    static void register(Backend backend) {
        backend.route("/sl/schedule/item", (b, request) -> {
            synchronized (b.store) {
                String[] id = request.rest("/sl/schedule/item");
                JSONObject session = id.length == 1 ? b.find("sessions", "id", id[0]) : null;
                if (session == null) {
                    return Backend.Reply.error(404, 1008, "Not found", "No class " + String.join("/", id));
                }
                return Backend.Reply.ok(new JSONObject().put("data", view(b, session, request.query.getOrDefault("userId", ""),
                        request.query.get("selectedSpot"), request.query.get("selectedSpotLabel"))));
            }
        });
        backend.route("/sl/schedule/action", (b, request) -> {
            synchronized (b.store) {
                return action(b, request.rest("/sl/schedule/action")[0], request.json(), "http://" + request.headers.get("host"));
            }
        });
        backend.route("/sl/payment/status", (b, request) -> {
            synchronized (b.store) {
                JSONObject payment = b.find("payments", "meta", request.json().optString("paymentMeta"));
                if (payment == null) {
                    return Backend.Reply.error(404, 3002, "Unknown payment", "No payment " + request.json().optString("paymentMeta"));
                }
                if (!b.paidPayments.contains(payment.getString("meta"))) {
                    return Backend.Reply.error(402, 3001, "Payment not received", "The payment for this class has not been received.");
                }
                JSONObject session = b.find("sessions", "id", payment.getString("sessionId"));
                if (booking(b, session.getString("id"), payment.getString("userId")) == null) {
                    book(b, session, payment.getString("userId"), null);
                }
                return Backend.Reply.ok(new JSONObject().put("paymentStatus", new JSONObject().put("title", "Payment received")
                        .put("message", "You are booked for " + session.optString("title") + ".").put("reload", true)
                        .putOpt("applink", session.optString("paymentApplink", null))));
            }
        });
        backend.route("/sl/licence/check", (b, request) -> Backend.Reply.ok(new JSONObject().put("granted", false)
                .put("title", "Not eligible")
                .put("message", "Your membership does not include " + request.json().optString("licence") + ".")));
        backend.route("/sl/cart/count", (b, request) -> {
            synchronized (b.store) {
                return Backend.Reply.ok(new JSONObject().put("count", cart(b, request.query.get("userId"), null).length()));
            }
        });
        backend.route("/sl/cart", (b, request) -> {
            synchronized (b.store) {
                return Backend.Reply.ok(new JSONObject().put("data", cart(b, request.query.get("userId"), request.query.get("programId"))));
            }
        });
        backend.route("/event/createDeepLink", (b, request) -> {
            String id = request.json().optString("externalId");
            if (b.find("sessions", "id", id) == null) {
                return Backend.Reply.error(404, 1008, "Not found", "No class " + id);
            }
            String module = request.json().optString("moduleId", null);
            return Backend.Reply.ok(new JSONObject().put("data", new JSONObject().put("deepLinkUrl",
                    "https://links.contrast.club/class/" + id + (module == null ? "" : "?module=" + module))));
        });
    }

    /** Marks the member's payment for the session received. Only a test calls this. */
    public static void markPaid(Backend b, String sessionId, String userId) throws Exception {
        synchronized (b.store) {
            b.paidPayments.add(sessionId + ":" + userId);
        }
    }

    private static JSONObject view(Backend b, JSONObject session, String user, String selectedSpot, String selectedLabel) throws Exception {
        String id = session.getString("id");
        JSONObject view = new JSONObject(session.toString());
        for (String key : new String[]{"buttons", "spots", "capacity", "proceedButton", "paymentApplink"}) {
            view.remove(key);
        }
        JSONObject booking = user.isEmpty() ? null : booking(b, id, user);
        String status = user.isEmpty() ? "UNKNOWN" : booking == null ? "NONE" : booking.getString("status");
        view.put("bookingStatus", status);
        if (booking != null) {
            String name = "BOOKED".equals(status) ? "Booked" : "On the waitlist";
            String spot = spotLabel(session, booking.optString("spotId", null));
            view.put("bookingStatusDisplayName", name).put("userStatusTitle", name).put("myBookingId", booking.getString("bookingId"))
                    .putOpt("userStatusMsg", spot == null ? null : "Your spot: " + spot);
            if ("BOOKED".equals(status) && session.has("price")) {
                view.put("paidPrice", session.getJSONObject("price"));
            }
        }
        int capacity = session.optInt("capacity");
        view.put("reservation", new JSONObject().put("capacity", capacity)
                .put("availability", capacity - count(b, id, "BOOKED")).put("waitlist", count(b, id, "WAITLISTED")));
        String spot = selectedLabel != null ? selectedLabel : booking == null ? null : spotLabel(session, booking.optString("spotId", null));
        if (spot != null) {
            view.put("spotItemCellData", new JSONObject().put("title", "Spot: " + spot).put("buttonName", "CHANGE SPOT")
                    .put("spotViewAction", new JSONObject().put("url", "/schedule/action/spots").put("method", "POST")
                            .put("eventName", "ScheduleSpotView").put("actions", new JSONArray().put("apiRequest"))
                            .put("bodyString", new JSONObject().put("sessionId", id).put("userId", user).toString())));
        }
        JSONArray buttons = new JSONArray();
        JSONArray templates = session.optJSONArray("buttons");
        for (int i = 0; templates != null && i < templates.length(); i++) {
            JSONObject button = new JSONObject(templates.getJSONObject(i).toString());
            if (!button.getJSONArray("when").toString().contains("\"" + status + "\"") || (button.optBoolean("withSpot") && selectedSpot == null)) {
                continue;
            }
            String action = (String) button.remove("action");
            if (action != null) {
                button.put("url", "/schedule/action/" + action).put("method", "POST").put("bodyString", new JSONObject()
                        .put("sessionId", id).put("userId", user).putOpt("spotId", selectedSpot).toString());
            }
            button.remove("when");
            button.remove("withSpot");
            buttons.put(button);
        }
        return view.put("scheduleButtons", buttons);
    }

    private static Backend.Reply action(Backend b, String op, JSONObject body, String host) throws Exception {
        JSONObject session = b.find("sessions", "id", body.optString("sessionId"));
        if (session == null) {
            return Backend.Reply.error(404, 1008, "Not found", "No class " + body.optString("sessionId"));
        }
        String id = session.getString("id");
        String title = session.optString("title");
        String user = body.optString("userId");
        if (user.isEmpty()) {
            return Backend.Reply.error(401, 1007, "Please log in", "Log in to book this class.");
        }
        String spotId = body.optString("spotId", null);
        JSONObject booking = booking(b, id, user);
        switch (op) {
            case "spots":
                return Backend.Reply.ok(new JSONObject().put("spotData", spotData(b, session)).put("isViewOnly", true));
            case "book":
                if (session.has("spots") && spotId == null) {
                    return Backend.Reply.ok(new JSONObject().put("spotData", spotData(b, session)).put("isViewOnly", false));
                }
                if (spotId != null && spotTaken(b, id, spotId, user)) {
                    return Backend.Reply.error(409, 2003, "Spot taken", "Someone else has this spot. Please pick another.");
                }
                if (booking != null && "BOOKED".equals(booking.getString("status"))) {
                    if (spotId == null) {
                        return Backend.Reply.error(409, 2002, "Already booked", "You are booked for " + title + ".");
                    }
                    booking.put("spotId", spotId);
                    return Backend.Reply.ok(new JSONObject().put("title", "Spot changed")
                            .put("message", "Your spot is now " + spotLabel(session, spotId) + ".").put("code", "SPOT_CHANGED"));
                }
                if (session.has("price") && !paid(b, id, user)) {
                    return payment(b, session, user, host);
                }
                if (count(b, id, "BOOKED") >= session.optInt("capacity")) {
                    return Backend.Reply.error(409, 2001, "Class full", "There is no spot left. Join the waitlist.");
                }
                JSONObject booked = book(b, session, user, spotId);
                return Backend.Reply.ok(new JSONObject().put("title", "Booked").put("message", "You are booked for " + title + ".")
                        .put("code", "BOOKED").put("requestId", booked.getString("bookingId")));
            case "waitlist":
                book(b, session, user, null).put("status", "WAITLISTED");
                return Backend.Reply.ok(new JSONObject().put("title", "On the waitlist")
                        .put("message", "You are on the waitlist for " + title + ".").put("code", "WAITLISTED"));
            case "cancel":
                JSONArray bookings = b.list("bookings");
                for (int i = 0; i < bookings.length(); i++) {
                    if (bookings.getJSONObject(i) == booking) {
                        bookings.remove(i);
                        return Backend.Reply.ok(new JSONObject().put("title", "Cancelled")
                                .put("message", "Your booking for " + title + " is cancelled.").put("code", "CANCELLED"));
                    }
                }
                return Backend.Reply.error(404, 2004, "Not booked", "You have no booking for " + title + ".");
            case "addToCart":
                b.list("carts").put(new JSONObject().put("userId", user).put("sessionId", id).putOpt("programId", session.optString("programId", null)));
                return Backend.Reply.ok(new JSONObject().put("title", "Added").put("message", title + " is in your basket."));
            default:
                return Backend.Reply.error(404, 1008, "Not found", "No action " + op);
        }
    }

    /** A payment the member must make first: it waits as unpaid under "sessionId:userId". */
    private static Backend.Reply payment(Backend b, JSONObject session, String user, String host) throws Exception {
        String meta = session.getString("id") + ":" + user;
        if (b.find("payments", "meta", meta) == null) {
            b.list("payments").put(new JSONObject().put("meta", meta).put("sessionId", session.getString("id"))
                    .put("userId", user));
        }
        JSONObject price = session.getJSONObject("price");
        JSONObject template = new JSONObject().put("ssoTemplate", "card").put("paymentMeta", meta)
                .put("resultExpression", ".*/pay/done.*").putOpt("proceedButton", session.optString("proceedButton", null))
                .put("webModule", new JSONObject().put("type", "WEB_VIEW").put("name", "Payment")
                        .put("webViewUrl", host + "/pay/" + session.getString("id") + "?userId=" + user));
        return Backend.Reply.ok(new JSONObject().put("paymentTemplate", template).put("title", "Payment")
                .put("message", session.optString("title") + " costs " + price.get("price") + " " + price.getString("currency") + "."));
    }

    private static JSONObject book(Backend b, JSONObject session, String user, String spotId) throws Exception {
        JSONObject booking = new JSONObject().put("bookingId", "b" + (b.list("bookings").length() + 1))
                .put("sessionId", session.getString("id")).put("userId", user).put("status", "BOOKED").putOpt("spotId", spotId);
        b.list("bookings").put(booking);
        return booking;
    }

    private static JSONObject booking(Backend b, String session, String user) throws Exception {
        JSONArray bookings = b.list("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            if (session.equals(booking.optString("sessionId")) && user.equals(booking.optString("userId"))) {
                return booking;
            }
        }
        return null;
    }

    private static int count(Backend b, String session, String status) throws Exception {
        int n = 0;
        JSONArray bookings = b.list("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            n += session.equals(booking.optString("sessionId")) && status.equals(booking.optString("status")) ? 1 : 0;
        }
        return n;
    }

    private static boolean paid(Backend b, String session, String user) throws Exception {
        return b.paidPayments.contains(session + ":" + user);
    }

    private static boolean spotTaken(Backend b, String session, String spotId, String user) throws Exception {
        JSONArray bookings = b.list("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            if (session.equals(booking.optString("sessionId")) && spotId.equals(booking.optString("spotId", null))
                    && !user.equals(booking.optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject spotData(Backend b, JSONObject session) throws Exception {
        JSONArray spots = new JSONArray();
        JSONArray all = session.getJSONArray("spots");
        for (int i = 0; i < all.length(); i++) {
            JSONObject spot = all.getJSONObject(i);
            spots.put(new JSONObject(spot.toString()).put("available", !spotTaken(b, session.getString("id"), spot.getString("spotId"), "")));
        }
        return new JSONObject().put("title", "Pick your spot").put("spots", spots);
    }

    private static String spotLabel(JSONObject session, String spotId) throws Exception {
        JSONArray spots = session.optJSONArray("spots");
        for (int i = 0; spotId != null && spots != null && i < spots.length(); i++) {
            if (spotId.equals(spots.getJSONObject(i).optString("spotId"))) {
                return spots.getJSONObject(i).optString("label");
            }
        }
        return null;
    }

    private static JSONArray cart(Backend b, String user, String program) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray carts = b.list("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject entry = carts.getJSONObject(i);
            if (entry.optString("userId").equals(user) && (program == null || program.equals(entry.optString("programId")))) {
                JSONObject session = b.find("sessions", "id", entry.getString("sessionId"));
                found.put(new JSONObject().put("sessionId", entry.getString("sessionId")).put("title", session.optString("title")));
            }
        }
        return found;
    }
}
