package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

/**
 * Sets a user's unread count of one conversation.
 */
public final class UpdateUnreadCountMutation implements Mutation<UpdateUnreadCountMutation.Data, UpdateUnreadCountMutation.Data, Operation.Variables> {

    public static final String OPERATION_DOCUMENT = "mutation UpdateUnreadCount($conversationId: ID!, $userId: ID!, $unreadCount: Int!) {"
            + " updateUnreadCount(conversationId: $conversationId, userId: $userId, unreadCount: $unreadCount) {"
            + " conversationId userId unreadCount } }";

    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "UpdateUnreadCount";
        }
    };

    private final Operation.Variables variables;

    public UpdateUnreadCountMutation(String conversationId, String userId, int unreadCount) {
        variables = new Fields.Values("conversationId", conversationId, "userId", userId, "unreadCount", unreadCount);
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
        private String conversationId;
        private String userId;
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

    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("updateUnreadCount", "conversationId", "userId", "unreadCount")};
        private final UpdateUnreadCount updateUnreadCount;

        public Data(UpdateUnreadCount updateUnreadCount) {
            this.updateUnreadCount = updateUnreadCount;
        }

        public UpdateUnreadCount updateUnreadCount() {
            return updateUnreadCount;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeObject(FIELDS[0], updateUnreadCount == null ? null : updateUnreadCount.marshaller());
        }

        static Data read(ResponseReader r) {
            return new Data(r.readObject(FIELDS[0], UpdateUnreadCount::read));
        }
    }

    public static class UpdateUnreadCount {
        static final ResponseField[] FIELDS = {Fields.string("conversationId"), Fields.string("userId"), Fields.integer("unreadCount")};
        private final String conversationId;
        private final String userId;
        private final Integer unreadCount;

        public UpdateUnreadCount(String conversationId, String userId, Integer unreadCount) {
            this.conversationId = conversationId;
            this.userId = userId;
            this.unreadCount = unreadCount;
        }

        public String conversationId() {
            return conversationId;
        }

        public String userId() {
            return userId;
        }

        public Integer unreadCount() {
            return unreadCount;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> {
                w.writeString(FIELDS[0], conversationId);
                w.writeString(FIELDS[1], userId);
                w.writeInt(FIELDS[2], unreadCount);
            };
        }

        static UpdateUnreadCount read(ResponseReader r) {
            return new UpdateUnreadCount(r.readString(FIELDS[0]), r.readString(FIELDS[1]), r.readInt(FIELDS[2]));
        }
    }
}
