package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The conversations of one user, each with the user's unread count and notification setting.
 */
public final class GetUserConversationsQuery implements Query<GetUserConversationsQuery.Data, GetUserConversationsQuery.Data, Operation.Variables> {

    public static final String QUERY_DOCUMENT = "query GetUserConversations($userId: ID!) {"
            + " getUserConversations(userId: $userId) { items { conversationId userId unreadCount notificationStatus"
            + " conversation { id name displayPictureUrl deleted } } } }";

    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "GetUserConversations";
        }
    };

    private final Operation.Variables variables;

    public GetUserConversationsQuery(@Nonnull String userId) {
        variables = new Fields.Values("userId", userId);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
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
        private String userId;

        public Builder userId(@Nonnull String userId) {
            this.userId = userId;
            return this;
        }

        public GetUserConversationsQuery build() {
            return new GetUserConversationsQuery(userId);
        }
    }

    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("getUserConversations", "userId")};
        private final GetUserConversations getUserConversations;

        public Data(GetUserConversations getUserConversations) {
            this.getUserConversations = getUserConversations;
        }

        public GetUserConversations getUserConversations() {
            return getUserConversations;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeObject(FIELDS[0], getUserConversations == null ? null : getUserConversations.marshaller());
        }

        static Data read(ResponseReader r) {
            return new Data(r.readObject(FIELDS[0], GetUserConversations::read));
        }
    }

    public static class GetUserConversations {
        static final ResponseField[] FIELDS = {Fields.list("items")};
        private final List<Item> items;

        public GetUserConversations(List<Item> items) {
            this.items = items;
        }

        public List<Item> items() {
            return items;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeList(FIELDS[0], items, (item, lw) -> lw.writeObject(((Item) item).marshaller()));
        }

        static GetUserConversations read(ResponseReader r) {
            return new GetUserConversations(r.readList(FIELDS[0], item -> item.readObject(Item::read)));
        }
    }

    public static class Item {
        static final ResponseField[] FIELDS = {Fields.string("conversationId"), Fields.string("userId"),
                Fields.integer("unreadCount"), Fields.bool("notificationStatus"), Fields.object("conversation")};
        private final String conversationId;
        private final String userId;
        private final Integer unreadCount;
        private final Boolean notificationStatus;
        private final Conversation conversation;

        public Item(String conversationId, String userId, Integer unreadCount, Boolean notificationStatus, Conversation conversation) {
            this.conversationId = conversationId;
            this.userId = userId;
            this.unreadCount = unreadCount;
            this.notificationStatus = notificationStatus;
            this.conversation = conversation;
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

        public Boolean notificationStatus() {
            return notificationStatus;
        }

        public Conversation conversation() {
            return conversation;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> {
                w.writeString(FIELDS[0], conversationId);
                w.writeString(FIELDS[1], userId);
                w.writeInt(FIELDS[2], unreadCount);
                w.writeBoolean(FIELDS[3], notificationStatus);
                w.writeObject(FIELDS[4], conversation == null ? null : conversation.marshaller());
            };
        }

        static Item read(ResponseReader r) {
            return new Item(r.readString(FIELDS[0]), r.readString(FIELDS[1]), r.readInt(FIELDS[2]),
                    r.readBoolean(FIELDS[3]), r.readObject(FIELDS[4], Conversation::read));
        }
    }

    public static class Conversation {
        static final ResponseField[] FIELDS = {Fields.string("id"), Fields.string("name"),
                Fields.string("displayPictureUrl"), Fields.bool("deleted")};
        private final String id;
        private final String name;
        private final String displayPictureUrl;
        private final Boolean deleted;

        public Conversation(String id, String name, String displayPictureUrl, Boolean deleted) {
            this.id = id;
            this.name = name;
            this.displayPictureUrl = displayPictureUrl;
            this.deleted = deleted;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public String displayPictureUrl() {
            return displayPictureUrl;
        }

        public Boolean deleted() {
            return deleted;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> {
                w.writeString(FIELDS[0], id);
                w.writeString(FIELDS[1], name);
                w.writeString(FIELDS[2], displayPictureUrl);
                w.writeBoolean(FIELDS[3], deleted);
            };
        }

        static Conversation read(ResponseReader r) {
            return new Conversation(r.readString(FIELDS[0]), r.readString(FIELDS[1]), r.readString(FIELDS[2]), r.readBoolean(FIELDS[3]));
        }
    }
}
