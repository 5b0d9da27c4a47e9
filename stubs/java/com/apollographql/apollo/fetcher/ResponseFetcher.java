/*
 * Stand-in for the Apollo runtime's fetch policy (not served): which of the client's cache and
 * the network answer a query (see AppSyncResponseFetchers).
 */
package com.apollographql.apollo.fetcher;

public interface ResponseFetcher {

    /** Whether a cached answer is given first. */
    boolean readsCache();
}
