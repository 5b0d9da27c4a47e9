package com.albelix.utils;

import android.content.Context;

import com.albelix.config.Config;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;

/**
 * The AppSync client of the GraphQL URL setting; a new one when the setting changes.
 */
public class AppSyncClientFactory {

    private static AWSAppSyncClient client;
    private static String clientUrl;

    public static synchronized AWSAppSyncClient getInstance(Context context) {
        String url = Config.getInstance().getGraphQLUrl();
        if (client == null || !url.equals(clientUrl)) {
            client = AWSAppSyncClient.builder().context(context.getApplicationContext()).serverUrl(url).build();
            clientUrl = url;
        }
        return client;
    }
}
