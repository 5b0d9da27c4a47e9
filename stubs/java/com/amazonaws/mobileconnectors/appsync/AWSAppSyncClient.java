/*
 * Stand-in for the AppSync SDK's client (com.amazonaws:aws-android-sdk-appsync, not served), built
 * on the served appsync-api (Operation, Response, ResponseReader). A call posts
 * {"operationName", "query", "variables"} as JSON to the server URL on a background thread and
 * maps the answer's "data" through the operation's responseFieldMapper(); "errors" become the
 * response's errors. Query answers without errors are kept in memory for CACHE_AND_NETWORK.
 */
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;

import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class AWSAppSyncClient {

    private final String serverUrl;
    /**
     * Keeps whole raw answers in memory per operation name and variables, unlike the SDK's
     * normalized, persistent cache, so nothing outlives the client.
     */
    private final Map<String, JSONObject> cache = new ConcurrentHashMap<>();

    private AWSAppSyncClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String serverUrl;

        /**
         * The context is ignored in this stub, while the SDK's builder needs one to set up the
         * client's caches.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public AWSAppSyncClient build() {
            return new AWSAppSyncClient(serverUrl);
        }
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncQueryCall<T> query(Query<D, T, V> query) {
        return new Call<>(query, true);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncMutationCall<T> mutate(Mutation<D, T, V> mutation) {
        return new Call<>(mutation, false);
    }

    private class Call<T> implements AppSyncQueryCall<T>, AppSyncMutationCall<T> {
        private final Operation operation;
        private final boolean cacheable;
        private ResponseFetcher fetcher = AppSyncResponseFetchers.NETWORK_ONLY;

        Call(Operation operation, boolean cacheable) {
            this.operation = operation;
            this.cacheable = cacheable;
        }

        @Override
        public AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            }).start();
        }

        private void execute(Callback<T> callback) {
            JSONObject variables = new JSONObject(operation.variables().valueMap());
            String key = operation.name().name() + variables;
            JSONObject cached = cache.get(key);
            if (cacheable && fetcher.readsCache() && cached != null) {
                callback.onResponse(this.<T>response(cached, true));
            }
            JSONObject answer;
            try {
                answer = post(new JSONObject().put("operationName", operation.name().name())
                        .put("query", operation.queryDocument()).put("variables", variables));
            } catch (IOException e) {
                callback.onNetworkError(new ApolloNetworkException("Failed to execute http call", e));
                return;
            } catch (Exception e) {
                callback.onFailure(new ApolloException(e.getMessage(), e));
                return;
            }
            Response<T> response;
            try {
                response = response(answer, false);
            } catch (Exception e) {
                callback.onFailure(new ApolloException("Failed to parse http response", e));
                return;
            }
            if (cacheable && !response.hasErrors()) {
                cache.put(key, answer);
            }
            callback.onResponse(response);
        }

        @SuppressWarnings("unchecked")
        private <R> Response<R> response(JSONObject answer, boolean fromCache) {
            JSONObject data = answer.optJSONObject("data");
            Object mapped = data == null ? null : operation.wrapData((Operation.Data) operation.responseFieldMapper().map(new JsonResponseReader(data)));
            List<com.apollographql.apollo.api.Error> errors = new ArrayList<>();
            JSONArray list = answer.optJSONArray("errors");
            for (int i = 0; list != null && i < list.length(); i++) {
                errors.add(new com.apollographql.apollo.api.Error(list.optJSONObject(i).optString("message"),
                        Collections.<com.apollographql.apollo.api.Error.Location>emptyList(), Collections.<String, Object>emptyMap()));
            }
            return Response.<R>builder(operation).data((R) mapped).errors(errors).fromCache(fromCache).build();
        }
    }

    /** Posts the body; an HTTP error status is a failure, not a network error. */
    private JSONObject post(JSONObject body) throws Exception {
        // Sends no API key or other authorization with the request, unlike the SDK's client, which
        // authorizes every call by its configured auth mode.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // An HTTP error status reaches the callback's onFailure as a plain ApolloException, where
        // the Apollo runtime raises an ApolloHttpException that carries the response.
        if (status >= 400) {
            connection.disconnect();
            throw new IllegalStateException("HTTP " + status);
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
