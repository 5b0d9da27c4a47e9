/*
 * Apollo mutation that stores the received and read times of one message, identified by
 * conversationIdUserId, msgCreatedTime and id. The server answers with the message's id and times.
 * The mutation is built only through Builder, whose seven values the constructor puts into the
 * variables map. Data parses the answer object into an UpdateReceivedAndReadTimeInMessage record.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;

/**
 * Records when a message reached the user and when the user read it. A null received time lets
 * the server take the time of the call.
 */
public final class UpdateReceivedAndReadTimeInMessageMutation extends Fields.Op<UpdateReceivedAndReadTimeInMessageMutation.Data>
        implements Mutation<UpdateReceivedAndReadTimeInMessageMutation.Data, UpdateReceivedAndReadTimeInMessageMutation.Data, Operation.Variables> {

    /**
     * Only the first three variables are required (!). from, to, receivedTime and readTime are
     * optional, and all seven go into one input object.
     */
    public static final String OPERATION_DOCUMENT = "mutation UpdateReceivedAndReadTimeInMessage($conversationIdUserId: String!,"
            + " $msgCreatedTime: String!, $id: ID!, $from: String, $to: String, $receivedTime: String, $readTime: String) {"
            + " updateReceivedAndReadTimeInMessage(input: {conversationIdUserId: $conversationIdUserId, msgCreatedTime: $msgCreatedTime,"
            + " id: $id, from: $from, to: $to, receivedTime: $receivedTime, readTime: $readTime}) { id receivedTime readTime } }";

    /**
     * Package-private, so code outside the package goes through builder(). Every variable is put
     * in the map, including those left null, in the order of the document.
     */
    UpdateReceivedAndReadTimeInMessageMutation(Builder b) {
        super(OPERATION_DOCUMENT, "UpdateReceivedAndReadTimeInMessage", Data::new, "conversationIdUserId", b.conversationIdUserId,
                "msgCreatedTime", b.msgCreatedTime, "id", b.id, "from", b.from, "to", b.to, "receivedTime", b.receivedTime, "readTime", b.readTime);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every field starts null and stays null until its setter runs. Setters can be called in any
     * order, and calling one again overwrites the value.
     */
    public static final class Builder {
        private String conversationIdUserId;
        private String msgCreatedTime;
        private String id;
        private String from;
        private String to;
        private String receivedTime;
        private String readTime;

        public Builder conversationIdUserId(String conversationIdUserId) {
            this.conversationIdUserId = conversationIdUserId;
            return this;
        }

        public Builder msgCreatedTime(String msgCreatedTime) {
            this.msgCreatedTime = msgCreatedTime;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder receivedTime(String receivedTime) {
            this.receivedTime = receivedTime;
            return this;
        }

        public Builder readTime(String readTime) {
            this.readTime = readTime;
            return this;
        }

        /**
         * Each build makes a new mutation from the current values, so one builder can produce
         * several mutations.
         */
        public UpdateReceivedAndReadTimeInMessageMutation build() {
            return new UpdateReceivedAndReadTimeInMessageMutation(this);
        }
    }

    public static class Data extends Fields.Record implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("updateReceivedAndReadTimeInMessage")};

        Data(ResponseReader r) {
            // The nested reader builds the answer object from the one object field.
            super(FIELDS, r, UpdateReceivedAndReadTimeInMessage::new);
        }

        public UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage() {
            return get(0);
        }
    }

    public static class UpdateReceivedAndReadTimeInMessage extends Fields.Record {
        /**
         * Read by position: 0 id, 1 receivedTime, 2 readTime.
         */
        static final ResponseField[] FIELDS = {Fields.string("id"), Fields.string("receivedTime"), Fields.string("readTime")};

        UpdateReceivedAndReadTimeInMessage(ResponseReader r) {
            super(FIELDS, r, null);
        }

        public String id() {
            return get(0);
        }
    }
}
