package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

/**
 * Records when a message reached the user and when the user read it. A null received time lets
 * the server take the time of the call.
 */
public final class UpdateReceivedAndReadTimeInMessageMutation implements Mutation<UpdateReceivedAndReadTimeInMessageMutation.Data, UpdateReceivedAndReadTimeInMessageMutation.Data, Operation.Variables> {

    public static final String OPERATION_DOCUMENT = "mutation UpdateReceivedAndReadTimeInMessage($conversationIdUserId: String!,"
            + " $msgCreatedTime: String!, $id: ID!, $from: String, $to: String, $receivedTime: String, $readTime: String) {"
            + " updateReceivedAndReadTimeInMessage(input: {conversationIdUserId: $conversationIdUserId, msgCreatedTime: $msgCreatedTime,"
            + " id: $id, from: $from, to: $to, receivedTime: $receivedTime, readTime: $readTime}) { id receivedTime readTime } }";

    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "UpdateReceivedAndReadTimeInMessage";
        }
    };

    private final Operation.Variables variables;

    UpdateReceivedAndReadTimeInMessageMutation(Builder b) {
        variables = new Fields.Values("conversationIdUserId", b.conversationIdUserId, "msgCreatedTime", b.msgCreatedTime,
                "id", b.id, "from", b.from, "to", b.to, "receivedTime", b.receivedTime, "readTime", b.readTime);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String queryDocument() {
        return OPERATION_DOCUMENT;
    }

    @Override
    public Operation.Variables variables() {
        return variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return Data::read;
    }

    @Override
    public Data wrapData(Data data) {
        return data;
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    @Override
    public String operationId() {
        return OPERATION_NAME.name();
    }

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

        public UpdateReceivedAndReadTimeInMessageMutation build() {
            return new UpdateReceivedAndReadTimeInMessageMutation(this);
        }
    }

    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("updateReceivedAndReadTimeInMessage")};
        private final UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage;

        public Data(UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage) {
            this.updateReceivedAndReadTimeInMessage = updateReceivedAndReadTimeInMessage;
        }

        public UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage() {
            return updateReceivedAndReadTimeInMessage;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeObject(FIELDS[0], updateReceivedAndReadTimeInMessage == null ? null : updateReceivedAndReadTimeInMessage.marshaller());
        }

        static Data read(ResponseReader r) {
            return new Data(r.readObject(FIELDS[0], UpdateReceivedAndReadTimeInMessage::read));
        }
    }

    public static class UpdateReceivedAndReadTimeInMessage {
        static final ResponseField[] FIELDS = {Fields.string("id"), Fields.string("receivedTime"), Fields.string("readTime")};
        private final String id;
        private final String receivedTime;
        private final String readTime;

        public UpdateReceivedAndReadTimeInMessage(String id, String receivedTime, String readTime) {
            this.id = id;
            this.receivedTime = receivedTime;
            this.readTime = readTime;
        }

        public String id() {
            return id;
        }

        public String receivedTime() {
            return receivedTime;
        }

        public String readTime() {
            return readTime;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> {
                w.writeString(FIELDS[0], id);
                w.writeString(FIELDS[1], receivedTime);
                w.writeString(FIELDS[2], readTime);
            };
        }

        static UpdateReceivedAndReadTimeInMessage read(ResponseReader r) {
            return new UpdateReceivedAndReadTimeInMessage(r.readString(FIELDS[0]), r.readString(FIELDS[1]), r.readString(FIELDS[2]));
        }
    }
}
