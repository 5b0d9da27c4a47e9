/*
 * Collects one analytics event in three JSON objects, header, body and api, filled by the
 * add*Param methods and the two API helpers. save() wraps them with a timestamp and appends the
 * result to a JSON array kept as a string in the "event_log" shared preferences. submit() posts
 * that whole array on a new thread and removes it when the server answers with a status below 300;
 * after a failed post the events stay stored for the next submit. Saving and posting share one
 * static lock, so an event saved during a post waits and is not wiped when the posted array is
 * removed.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One analytics event: header, body and api parameters (a key given again replaces its value).
 * save() stores the event on the device; submit() posts every stored event to the event URL and
 * forgets those the server took.
 */
public class KinesisEventLog {

    /**
     * getValue returns the constant's name unchanged.
     */
    public enum ServerLogEventType {
        NEWS_ARTICLE_VIEW_SUCCESS, NEWS_ARTICLE_VIEW_FAILURE, NEWS_ARTICLE_SHARE_SUCCESS,
        HOME_SCREEN_API_SUCCESS, HOME_SCREEN_API_FAILURE,
        LEGEND_GET_CURRENT_CONTACT_SUCCESS, LEGEND_GET_CURRENT_CONTACT_FAILURE,
        MF_SHOPFRONT_LOAD_SUCCESS, MF_SHOPFRONT_LOAD_FAILED, MF_WIDGET_LIST_SUCCESS, MF_WIDGET_LIST_FAILURE,
        MF_OPEN_TAG_FILTER_PAGE, MF_TAG_DETAIL_LOAD_SUCCESS, MF_TAG_DETAIL_LOAD_FAILED,
        MF_SCHEDULE_DETAIL_SUCCESS, MF_SCHEDULE_DETAIL_FAILURE, MF_SCHEDULE_PAYMENT_TRIGGERED,
        MF_SCHEDULE_PAYMENT_SUCCESS, MF_SCHEDULE_PAYMENT_FAILURE, MF_SCHEDULE_FAVOURITE_ADDED,
        MF_SCHEDULE_FAVOURITE_REMOVED, MF_SCHEDULE_SESSION_SHARE_SUCCESS, MF_SCHEDULE_SESSION_SHARE_CANCELLED,
        MF_SCHEDULE_ADD_TO_CALENDAR_SUCCESS, MF_SCHEDULE_ADD_TO_CALENDAR_FAILURE, SCHEDULE_EVENT_VIDEO_OPENED,
        PC_MESSAGE_LIST_SUCCESS, PC_MESSAGE_LIST_FAILURE, PC_MESSAGE_ACTION_SUCCESS, PC_MESSAGE_ACTION_FAILED,
        PC_MESSAGE_RECEIVED, PC_MESSAGE_VIEWED;

        public String getValue() {
            return name();
        }
    }

    /**
     * Guards the read, append and write-back of the stored array for every instance and thread.
     */
    private static final Object LOCK = new Object();

    private final JSONObject header = new JSONObject();
    private final JSONObject body = new JSONObject();
    private final JSONObject api = new JSONObject();

    public KinesisEventLog() {
    }

    public void addHeaderParam(String key, Object value) {
        put(header, key, value);
    }

    public void addBodyParam(String key, Object value) {
        put(body, key, value);
    }

    public void addApiParam(String key, Object value) {
        put(api, key, value);
    }

    /**
     * Marks the call as failed and copies the error's code, title and description; a null field is
     * written as JSON null.
     */
    public void setApiError(MFResponseError error) {
        addApiParam("success", false);
        addApiParam("errorCode", error.getCode());
        addApiParam("errorTitle", error.getTitle());
        addApiParam("errorDescription", error.getDescription());
    }

    /**
     * "body" is null for GET requests and the post parameters otherwise; the query parameters
     * become a nested JSON object.
     */
    public void setSLApiDetails(SLApiClient request, boolean success) {
        addApiParam("url", request.getUrl());
        addApiParam("duration", request.getExecutionTime());
        addApiParam("params", new JSONObject(request.getQueryParams()));
        addApiParam("body", request.getRequestMethod() == BaseApiClient.METHOD_GET ? null : request.postParams);
        addApiParam("success", success);
        addApiParam("httpStatus", request.getHttpStatus());
    }

    public void save() {
        JSONObject event = new JSONObject();
        put(event, "header", header);
        put(event, "body", body);
        put(event, "api", api);
        // The timestamp records the moment of saving, not the moment the parameters were added.
        put(event, "timestamp", System.currentTimeMillis());
        // Without the lock two saves could race: with [a] stored, saving b and c at once could
        // write [a,b] and [a,c], and one event would be lost.
        synchronized (LOCK) {
            JSONArray events = stored();
            events.put(event);
            preferences().edit().putString("events", events.toString()).apply();
        }
    }

    public void submit() {
        // Returns at once; the post runs on a new plain thread because Android forbids network I/O
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postStoredEvents();
            }
        }).start();
    }

    public void saveAndSubmit() {
        save();
        submit();
    }

    private static void postStoredEvents() {
        synchronized (LOCK) {
            JSONArray events = stored();
            // Nothing stored means no request is made.
            if (events.length() == 0) {
                return;
            }
            try {
                JSONObject payload = new JSONObject();
                // Every stored event goes out in one post, as {"events":[...]}.
                payload.put("events", events);
                HttpURLConnection connection = (HttpURLConnection) new URL(Config.getInstance().getEventLogUrl()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode sends the request and waits for the answer. Any status below 300
                // clears the whole array, for example 200 or 204; a 400 or 500 keeps it.
                if (connection.getResponseCode() < 300) {
                    preferences().edit().remove("events").apply();
                }
                connection.disconnect();
            } catch (Exception e) {
                // Any failure, such as a bad URL or no network, is only logged, and the events
                // stay stored.
                Log.w("KinesisEventLog", "events kept for the next submit: " + e);
            }
        }
    }

    private static JSONArray stored() {
        try {
            // A missing key reads as "[]", an empty array.
            return new JSONArray(preferences().getString("events", "[]"));
        } catch (JSONException e) {
            // An unparsable stored string counts as empty, so the next save replaces it.
            return new JSONArray();
        }
    }

    private static SharedPreferences preferences() {
        return App.instance().getSharedPreferences("event_log", Context.MODE_PRIVATE);
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            // A null value becomes JSONObject.NULL because org.json's put removes the key on null;
            // this way the key is still written. A JSONException, such as one for a NaN number, is
            // logged and the key is skipped.
            target.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Log.e("KinesisEventLog", key, e);
        }
    }
}
