/*
 * Stand-in for the Apollo runtime's network failure (not served; see AWSAppSyncClient).
 */
package com.apollographql.apollo.exception;

public class ApolloNetworkException extends ApolloException {

    public ApolloNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
