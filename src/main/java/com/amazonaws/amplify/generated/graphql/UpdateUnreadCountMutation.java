/*
 * Apollo mutation with three required variables, conversationId, userId and unreadCount. The
 * server answers with an object that echoes the same three fields. The mutation can be built
 * directly or through Builder, and Data parses the answer into an UpdateUnreadCount record.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;

/**
 * Sets a user's unread count of one conversation.
 */
public final class UpdateUnreadCountMutation extends Fields.Op<UpdateUnreadCountMutation.Data>
        implements Mutation<UpdateUnreadCountMutation.Data, UpdateUnreadCountMutation.Data, Operation.Variables> {

    public static final String OPERATION_DOCUMENT = "mutation UpdateUnreadCount($conversationId: ID!, $userId: ID!, $unreadCount: Int!) {"
            + " updateUnreadCount(conversationId: $conversationId, userId: $userId, unreadCount: $unreadCount) {"
            + " conversationId userId unreadCount } }";

    public UpdateUnreadCountMutation(String conversationId, String userId, int unreadCount) {
        // unreadCount is boxed to Integer in the variables map, for example {conversationId=c1,
        // userId=u1, unreadCount=0}.
        super(OPERATION_DOCUMENT, "UpdateUnreadCount", Data::new, "conversationId", conversationId, "userId", userId, "unreadCount", unreadCount);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String conversationId;
        private String userId;
        /**
         * A primitive int, so a builder whose unreadCount was never set sends 0, while the two ids
         * would be null.
         */
        private int unreadCount;

        public Builder conversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder unreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
            return this;
        }

        public UpdateUnreadCountMutation build() {
            return new UpdateUnreadCountMutation(conversationId, userId, unreadCount);
        }
    }

    public static class Data extends Fields.Record implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("updateUnreadCount")};

        Data(ResponseReader r) {
            super(FIELDS, r, UpdateUnreadCount::new);
        }

        public UpdateUnreadCount updateUnreadCount() {
            return get(0);
        }
    }

    public static class UpdateUnreadCount extends Fields.Record {
        /**
         * unreadCount is read with readInt and may be null; the ids are read as strings.
         */
        static final ResponseField[] FIELDS = {Fields.string("conversationId"), Fields.string("userId"), Fields.integer("unreadCount")};

        UpdateUnreadCount(ResponseReader r) {
            super(FIELDS, r, null);
        }
    }
}
