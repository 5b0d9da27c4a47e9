/*
 * Apollo query sent with the variables convUserId and createdTime. Data reads the
 * listNewMessagesByTime object, which reads the items list. Each Item holds twelve string fields,
 * and its accessors read them by position.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The messages of one conversation for one user ("&lt;conversationId&gt;_&lt;userId&gt;") created after a
 * time, oldest first. "attachments" is a JSON array of the message's images and buttons.
 */
public final class ListNewMessagesByTimeQuery extends Fields.Op<ListNewMessagesByTimeQuery.Data>
        implements Query<ListNewMessagesByTimeQuery.Data, ListNewMessagesByTimeQuery.Data, Operation.Variables> {

    /**
     * The selected item fields match Item.FIELDS name for name and in the same order.
     */
    public static final String QUERY_DOCUMENT = "query ListNewMessagesByTime($convUserId: String!, $createdTime: String!) {"
            + " listNewMessagesByTime(convUserId: $convUserId, createdTime: $createdTime) { items { id conversationId from to"
            + " createdTime receivedTime readTime text attachments campaignId extCampaignId extMessageId } } }";

    public ListNewMessagesByTimeQuery(@Nonnull String convUserId, @Nonnull String createdTime) {
        // The variables map in order is {convUserId=..., createdTime=...}. For example, convUserId
        // "c1_u1" stands for conversation c1 and user u1.
        super(QUERY_DOCUMENT, "ListNewMessagesByTime", Data::new, "convUserId", convUserId, "createdTime", createdTime);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String convUserId;
        private String createdTime;

        public Builder convUserId(@Nonnull String convUserId) {
            this.convUserId = convUserId;
            return this;
        }

        public Builder createdTime(@Nonnull String createdTime) {
            this.createdTime = createdTime;
            return this;
        }

        /**
         * Passes both values as they stand; a value that was never set goes out as null.
         */
        public ListNewMessagesByTimeQuery build() {
            return new ListNewMessagesByTimeQuery(convUserId, createdTime);
        }
    }

    public static class Data extends Fields.Record implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("listNewMessagesByTime")};

        Data(ResponseReader r) {
            super(FIELDS, r, ListNewMessagesByTime::new);
        }

        public ListNewMessagesByTime listNewMessagesByTime() {
            return get(0);
        }
    }

    public static class ListNewMessagesByTime extends Fields.Record {
        static final ResponseField[] FIELDS = {Fields.list("items")};

        ListNewMessagesByTime(ResponseReader r) {
            super(FIELDS, r, Item::new);
        }

        public List<Item> items() {
            return get(0);
        }
    }

    public static class Item extends Fields.Record {
        /**
         * Sized to the twelve names below and filled by the static block before any Item is
         * parsed. A name added without growing the array throws ArrayIndexOutOfBoundsException
         * while the class initializes.
         */
        static final ResponseField[] FIELDS = new ResponseField[12];

        static {
            String[] names = {"id", "conversationId", "from", "to", "createdTime", "receivedTime", "readTime",
                    "text", "attachments", "campaignId", "extCampaignId", "extMessageId"};
            // Index i gets names[i], so the accessor indexes follow this list, from 0 for id to 11
            // for extMessageId.
            for (int i = 0; i < names.length; i++) {
                FIELDS[i] = Fields.string(names[i]);
            }
        }

        Item(ResponseReader r) {
            // There is no nested reader: all twelve fields are strings, so the default readString
            // branch reads each one.
            super(FIELDS, r, null);
        }

        public String id() {
            return get(0);
        }

        public String conversationId() {
            return get(1);
        }

        public String from() {
            return get(2);
        }

        public String to() {
            return get(3);
        }

        /**
         * The times come back as the server's strings and are not parsed here.
         */
        public String createdTime() {
            return get(4);
        }

        public String receivedTime() {
            return get(5);
        }

        public String readTime() {
            return get(6);
        }

        public String text() {
            return get(7);
        }

        /**
         * Returned as raw text; callers parse the JSON themselves.
         */
        public String attachments() {
            return get(8);
        }

        public String campaignId() {
            return get(9);
        }

        public String extCampaignId() {
            return get(10);
        }

        public String extMessageId() {
            return get(11);
        }
    }
}
