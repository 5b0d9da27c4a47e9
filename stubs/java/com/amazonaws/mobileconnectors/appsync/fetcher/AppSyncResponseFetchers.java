/*
 * Stand-in for the AppSync SDK's fetch policies (not served), the two the app uses.
 */
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AppSyncResponseFetchers {

    /** The network only. */
    public static final ResponseFetcher NETWORK_ONLY = new ResponseFetcher() {
        @Override
        public boolean readsCache() {
            return false;
        }
    };

    /** The cached answer first, when there is one, then the network's. */
    public static final ResponseFetcher CACHE_AND_NETWORK = new ResponseFetcher() {
        @Override
        public boolean readsCache() {
            return true;
        }
    };

    private AppSyncResponseFetchers() {
    }
}
