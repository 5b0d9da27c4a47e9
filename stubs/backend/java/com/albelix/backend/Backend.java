/*
 * Stand-in for the app's servers (app API, SL API, Legend API, GraphQL endpoint, event log),
 * which can't be had here. One HTTP server on 127.0.0.1 at a free port; every answer is computed
 * from an in-memory store that its caller fills (a test, or the start from a data file) and from
 * the request. Not a copy of any real server.
 */
package com.albelix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class Backend {

    /** One request as a route sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JSONObject json() throws JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** The path's segments after the route's prefix. */
        public String[] rest(String prefix) {
            String rest = path.substring(prefix.length());
            return rest.isEmpty() || rest.equals("/") ? new String[0] : rest.replaceFirst("^/", "").split("/");
        }
    }

    /** An answer: a status and a JSON body. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** An error body as the app reads it: responseStatus ERROR with its errorId. */
        public static Reply error(int status, int errorId, String title, String description) {
            JSONObject body = new JSONObject();
            try {
                body.put("responseStatus", "ERROR");
                body.put("errorId", errorId);
                body.put("title", title);
                body.put("description", description);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(status, body);
        }
    }

    public interface Route {
        Reply handle(Backend backend, Request request) throws Exception;
    }

    /** The data the answers are computed from; routes read and change it. */
    public final JSONObject store;
    /** Every event record the event-log endpoint took, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    /** Every usage log the app sent to /log/event, in order. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<JSONObject>();
    /** The payments ("sessionId:userId") that a test marked paid; the store cannot mark one. */
    final java.util.Set<String> paidPayments = Collections.synchronizedSet(new java.util.HashSet<String>());
    /** Every request, as "METHOD path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    public Backend(JSONObject store) {
        this.store = store;
        AppApiRoutes.register(this);
        LocationRoutes.register(this);
        LegendRoutes.register(this);
        AchievementRoutes.register(this);
        ShopFrontRoutes.register(this);
        ClassRoutes.register(this);
        HomeRoutes.register(this);
        GraphQLRoutes.register(this);
    }

    /** Answers every request whose path is the prefix or below it. The longest prefix wins. */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public static Backend start(JSONObject store) throws IOException {
        Backend backend = new Backend(store);
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        return backend;
    }

    /** The base URL, http://127.0.0.1:<port>. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The named list of the store, created empty when missing. */
    public JSONArray list(String name) {
        synchronized (store) {
            JSONArray list = store.optJSONArray(name);
            if (list == null) {
                list = new JSONArray();
                try {
                    store.put(name, list);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return list;
        }
    }

    /** The item of the named list whose field has the value, or null. */
    public JSONObject find(String list, String field, String value) {
        List<JSONObject> found = all(list, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The items of the named list whose field has the value; all of them for a null field. */
    public List<JSONObject> all(String list, String field, String value) {
        JSONArray items = list(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && (field == null || (value != null && value.equals(item.optString(field, null))))) {
                found.add(item);
            }
        }
        return found;
    }

    /** The records of the event log whose header eventType is the type. */
    public List<JSONObject> events(String eventType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (eventType.equals(event.optJSONObject("header").optString("eventType"))) {
                found.add(event);
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        Request request = new Request(exchange.getRequestMethod(), path, parseQuery(rawQuery), headers,
                read(exchange.getRequestBody()));
        Reply reply;
        try {
            Route route = null;
            String best = "";
            for (Map.Entry<String, Route> candidate : routes.entrySet()) {
                String prefix = candidate.getKey();
                boolean matches = path.equals(prefix) || path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
                if (matches && prefix.length() > best.length()) {
                    best = prefix;
                    route = candidate.getValue();
                }
            }
            reply = route == null ? Reply.error(404, 1008, "Not found", path) : route.handle(this, request);
        } catch (Exception e) {
            reply = Reply.error(500, 1004, "Server error", String.valueOf(e));
        }
        byte[] bytes = String.valueOf(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
