/*
 * Stand-in for the AppSync SDK's mutation call (not served; see AWSAppSyncClient).
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;

public interface AppSyncMutationCall<T> extends GraphQLCall<T> {
}
