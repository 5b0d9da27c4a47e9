/*
 * Stand-in for the Apollo runtime's failure (not served; see AWSAppSyncClient).
 */
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {

    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}
