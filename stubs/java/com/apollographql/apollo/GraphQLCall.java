/*
 * Stand-in for the call of the AppSync SDK's Apollo runtime (not served): a request that answers
 * one callback (see AWSAppSyncClient).
 */
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;

import javax.annotation.Nonnull;

public interface GraphQLCall<T> {

    void enqueue(Callback<T> callback);

    abstract class Callback<T> {
        public abstract void onResponse(@Nonnull Response<T> response);

        public abstract void onFailure(@Nonnull ApolloException e);

        /** The server could not be reached; as in the runtime, this is a failure too. */
        public void onNetworkError(@Nonnull ApolloNetworkException e) {
            onFailure(e);
        }
    }
}
