/*
 * Apollo query sent with the single variable userId. Parsing runs top-down: Data reads the
 * getUserConversations object, that object reads the items list, and each Item reads its scalars
 * and one Conversation. Each level is a Fields.Record whose accessors index into its own FIELDS
 * array.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The conversations of one user, each with the user's unread count and notification setting.
 */
public final class GetUserConversationsQuery extends Fields.Op<GetUserConversationsQuery.Data>
        implements Query<GetUserConversationsQuery.Data, GetUserConversationsQuery.Data, Operation.Variables> {

    /**
     * For each item, selects the link fields plus the conversation's id, name, picture url and
     * deleted flag. The parsers below read these same names.
     */
    public static final String QUERY_DOCUMENT = "query GetUserConversations($userId: ID!) {"
            + " getUserConversations(userId: $userId) { items { conversationId userId unreadCount notificationStatus"
            + " conversation { id name displayPictureUrl deleted } } } }";

    public GetUserConversationsQuery(@Nonnull String userId) {
        // The variables become {userId=<userId>}, and Data::new is the mapper that parses the
        // answer.
        super(QUERY_DOCUMENT, "GetUserConversations", Data::new, "userId", userId);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String userId;

        public Builder userId(@Nonnull String userId) {
            this.userId = userId;
            return this;
        }

        public GetUserConversationsQuery build() {
            return new GetUserConversationsQuery(userId);
        }
    }

    public static class Data extends Fields.Record implements Operation.Data {
        /**
         * The only field is the answer's root object, built as GetUserConversations by the nested
         * reader.
         */
        static final ResponseField[] FIELDS = {Fields.object("getUserConversations")};

        Data(ResponseReader r) {
            super(FIELDS, r, GetUserConversations::new);
        }

        public GetUserConversations getUserConversations() {
            return get(0);
        }
    }

    public static class GetUserConversations extends Fields.Record {
        /**
         * Each list entry is parsed into an Item.
         */
        static final ResponseField[] FIELDS = {Fields.list("items")};

        GetUserConversations(ResponseReader r) {
            super(FIELDS, r, Item::new);
        }

        public List<Item> items() {
            return get(0);
        }
    }

    public static class Item extends Fields.Record {
        /**
         * The accessors read by position: 0 conversationId, 1 userId, 2 unreadCount, 3
         * notificationStatus, 4 conversation. Reordering this array changes what each accessor
         * returns.
         */
        static final ResponseField[] FIELDS = {Fields.string("conversationId"), Fields.string("userId"),
                Fields.integer("unreadCount"), Fields.bool("notificationStatus"), Fields.object("conversation")};

        /** The values in the order of FIELDS. */
        public Item(Object... values) {
            super(FIELDS, values);
        }

        Item(ResponseReader r) {
            // Conversation::new parses the one object field; the other four fields are scalars.
            super(FIELDS, r, Conversation::new);
        }

        public String conversationId() {
            return get(0);
        }

        public String userId() {
            return get(1);
        }

        /**
         * Boxed, because the field is optional and may come back null.
         */
        public Integer unreadCount() {
            return get(2);
        }

        public Boolean notificationStatus() {
            return get(3);
        }

        public Conversation conversation() {
            return get(4);
        }
    }

    public static class Conversation extends Fields.Record {
        static final ResponseField[] FIELDS = {Fields.string("id"), Fields.string("name"),
                Fields.string("displayPictureUrl"), Fields.bool("deleted")};

        /** The values in the order of FIELDS. */
        public Conversation(Object... values) {
            super(FIELDS, values);
        }

        Conversation(ResponseReader r) {
            // There is no nested reader, since every field here is a string or a boolean.
            super(FIELDS, r, null);
        }

        public String name() {
            return get(1);
        }

        public String displayPictureUrl() {
            return get(2);
        }

        public Boolean deleted() {
            return get(3);
        }
    }
}
