/*
 * Subclasses shape a request through hooks: willSendRequest adds headers on the caller's thread,
 * buildUrl and requestBody decide what is sent, and handleSuccessResponse or handleErrorResponse
 * receive the outcome. execute sorts every answer into success or an error code, and failWith is
 * the one path that fills the request's error object before handleErrorResponse runs. Parameters
 * live in postParams and go either into the query string or into the body, depending on
 * requestMethod.
 */
package com.albelix.api;

import android.util.Log;

import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One JSON request over HTTP. fire() runs it on a background thread and hands the parsed answer to
 * handleSuccessResponse, or an MFResponseError to handleErrorResponse; the listener is called from
 * that thread.
 */
public class BaseApiClient {

    /**
     * T is whatever handleSuccessResponse passes on: the parsed JSONObject by default, or
     * something else when a subclass overrides it, as BadgeRequest does by passing itself.
     */
    public interface Listener<T> {
        void onSuccessResponse(BaseApiClient request, T response);

        void onErrorResponse(BaseApiClient request, MFResponseError error);
    }

    /**
     * These values index the verb array in execute, so their order must match GET, POST, PUT,
     * DELETE. A value outside 0 to 3 throws there and is reported as ERROR_NETWORK.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;

    /** No answer from the server: no network, refused or timed out. */
    public static final int ERROR_NETWORK = 1002;
    /** An answer that is not the JSON the request expects. */
    public static final int ERROR_UNKNOWN = 1004;

    protected String url;
    protected Listener listener;
    /** Sent as the JSON body of a POST or PUT, as query parameters otherwise. */
    public JSONObject postParams = new JSONObject();
    /**
     * Insertion order is kept, and putting the same key again replaces its value.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    private int requestMethod = METHOD_GET;
    /**
     * One object per request; each failWith overwrites it, and the listener receives this same
     * instance.
     */
    private final MFResponseError error = new MFResponseError();
    private long executionTime;
    private int httpStatus;

    public BaseApiClient(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /** Milliseconds the last run took. */
    public long getExecutionTime() {
        return executionTime;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public MFResponseError getError() {
        return error;
    }

    /**
     * A JSONException is only logged, and the parameter is then left out.
     */
    public void addParam(String key, Object value) {
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            Log.e("BaseApiClient", "param " + key, e);
        }
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * willSendRequest runs before the thread starts, so any headers it adds are already in place
     * when execute reads them.
     */
    public void fire() {
        willSendRequest();
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }).start();
    }

    public void willSendRequest() {
    }

    /** The whole URL that is asked for, with the query parameters of a GET. */
    protected String buildUrl() {
        // POST and PUT carry the parameters in the body, and an empty postParams leaves the URL as
        // it is.
        if (sendsBody() || postParams.length() == 0) {
            return url;
        }
        // For example, url "h/x?a=1" with params {memberId: 7} becomes "h/x?a=1&memberId=7".
        StringBuilder query = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        Iterator<String> keys = postParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.append(encode(key)).append('=').append(encode(String.valueOf(postParams.opt(key))));
            // The '&' goes only between pairs, so no trailing separator is added.
            if (keys.hasNext()) {
                query.append('&');
            }
        }
        return query.toString();
    }

    protected String requestBody() {
        return postParams.toString();
    }

    protected boolean sendsBody() {
        return requestMethod == METHOD_POST || requestMethod == METHOD_PUT;
    }

    /**
     * Form encoding, so a space becomes '+'. If the UTF-8 charset is refused, the raw value is
     * used.
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    private void execute() {
        long start = System.currentTimeMillis();
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            // Connecting may take up to 15 s and each read up to 30 s; going past either throws
            // and ends as ERROR_NETWORK.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(new String[]{"GET", "POST", "PUT", "DELETE"}[requestMethod]);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // setDoOutput must be called before getOutputStream, and try-with-resources closes the
            // body before getResponseCode reads the answer.
            if (sendsBody()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            httpStatus = connection.getResponseCode();
            // For a status of 400 or more the body comes from the error stream, which may be null.
            // It then becomes "", which fails to parse below.
            InputStream in = httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : Utils.convertStreamToString(in);
            connection.disconnect();
        } catch (Exception e) {
            executionTime = System.currentTimeMillis() - start;
            failWith(ERROR_NETWORK, null);
            return;
        }
        executionTime = System.currentTimeMillis() - start;
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // For a body that is not JSON, the code is ERROR_UNKNOWN below 400 and the HTTP status
            // otherwise. For example, an empty 200 gives 1004 and an HTML 502 page gives 502.
            failWith(httpStatus < 400 ? ERROR_UNKNOWN : httpStatus, null);
            return;
        }
        // Even a 200 counts as an error when responseStatus is "ERROR". The code is the answer's
        // errorId, or failing that the status or ERROR_UNKNOWN. For example, a 404 with
        // {"errorId":17} gives 17, and a 200 with responseStatus "ERROR" and no errorId gives
        // 1004.
        if (httpStatus >= 400 || "ERROR".equals(json.optString("responseStatus"))) {
            failWith(json.optInt("errorId", httpStatus >= 400 ? httpStatus : ERROR_UNKNOWN), json);
            return;
        }
        // Runs on the background thread.
        handleSuccessResponse(json);
    }

    /**
     * Fills getError() from an error answer (its "title" and "description" when it has them, else
     * the request's own texts for the code) and passes that same object on.
     */
    protected void failWith(int code, JSONObject answer) {
        error.setCode(code);
        String title = answer == null ? "" : answer.optString("title");
        String description = answer == null ? "" : answer.optString("description");
        error.setTitle(title.isEmpty() ? getErrorTitleFor(code) : title);
        error.setDescription(description.isEmpty() ? getErrorMessageFor(code) : description);
        // The handler gets the same object that getError() returns.
        handleErrorResponse(error);
    }

    /**
     * Subclasses override this to turn the JSON into their own result, and they may call failWith
     * instead.
     */
    public void handleSuccessResponse(JSONObject response) {
        if (listener != null) {
            listener.onSuccessResponse(this, response);
        }
    }

    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    /**
     * Only ERROR_NETWORK has a message of its own; every other code, HTTP statuses included, gets
     * the unknown-error text.
     */
    public String getErrorMessageFor(int errorCode) {
        if (errorCode == ERROR_NETWORK) {
            return App.getLocaleContext().getString(R.string.default_network_error_message);
        }
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    /**
     * The same title is used for every code.
     */
    public String getErrorTitleFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.default_error_title);
    }
}
