/*
 * The base class is given a null Listener, so results reach callers only through the overridden
 * handlers and ResultListener. The URL carries queryParams alone. Parameters added with
 * addBodyParam reach the server only when the method is POST or PUT.
 */
package com.albelix.aws;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the SL API (Config.getSLApiBaseUrl() + path): query parameters in the URL, body
 * parameters as a JSON body. The payload that parseResponse makes of the answer reaches the
 * ResultListener, from the request's thread.
 */
public class SLApiClient extends BaseApiClient {

    public interface ResultListener<T> {
        void onSuccessResponse(SLApiClient request, T response);

        void onErrorResponse(SLApiClient request, MFResponseError error);
    }

    protected ResultListener resultListener;
    protected final Map<String, Object> queryParams = new LinkedHashMap<>();

    public SLApiClient(String path, ResultListener listener) {
        // With null passed here, the base handlers never call a Listener; the overrides below use
        // resultListener instead.
        super(Config.getInstance().getSLApiBaseUrl() + path, null);
        this.resultListener = listener;
    }

    public void addQueryParam(String key, Object value) {
        queryParams.put(key, value);
    }

    public void addBodyParam(String key, Object value) {
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            Log.e("SLApiClient", "body param " + key, e);
        }
    }

    public Map<String, Object> getQueryParams() {
        return queryParams;
    }

    @Override
    protected String buildUrl() {
        StringBuilder full = new StringBuilder(url);
        String separator = url.contains("?") ? "&" : "?";
        for (Map.Entry<String, Object> param : queryParams.entrySet()) {
            full.append(separator).append(encode(param.getKey())).append('=').append(encode(String.valueOf(param.getValue())));
            separator = "&";
        }
        return full.toString();
    }

    /** The payload for the listener; the answer itself unless a request reads it. */
    protected Object parseResponse(JSONObject response) throws Exception {
        return response;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        Object payload;
        try {
            payload = parseResponse(response);
        } catch (Exception e) {
            Log.e("SLApiClient", "parse " + url, e);
            failWith(ERROR_UNKNOWN, null);
            return;
        }
        if (resultListener != null) {
            resultListener.onSuccessResponse(this, payload);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (resultListener != null) {
            resultListener.onErrorResponse(this, error);
        }
    }
}
