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
 * The messages of one conversation for one user ("&lt;conversationId&gt;_&lt;userId&gt;") created after a
 * time, oldest first. "attachments" is a JSON array of the message's images and buttons.
 */
public final class ListNewMessagesByTimeQuery implements Query<ListNewMessagesByTimeQuery.Data, ListNewMessagesByTimeQuery.Data, Operation.Variables> {

    public static final String QUERY_DOCUMENT = "query ListNewMessagesByTime($convUserId: String!, $createdTime: String!) {"
            + " listNewMessagesByTime(convUserId: $convUserId, createdTime: $createdTime) { items { id conversationId from to"
            + " createdTime receivedTime readTime text attachments campaignId extCampaignId extMessageId } } }";

    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "ListNewMessagesByTime";
        }
    };

    private final Operation.Variables variables;

    public ListNewMessagesByTimeQuery(@Nonnull String convUserId, @Nonnull String createdTime) {
        variables = new Fields.Values("convUserId", convUserId, "createdTime", createdTime);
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

        public ListNewMessagesByTimeQuery build() {
            return new ListNewMessagesByTimeQuery(convUserId, createdTime);
        }
    }

    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS = {Fields.object("listNewMessagesByTime", "convUserId", "createdTime")};
        private final ListNewMessagesByTime listNewMessagesByTime;

        public Data(ListNewMessagesByTime listNewMessagesByTime) {
            this.listNewMessagesByTime = listNewMessagesByTime;
        }

        public ListNewMessagesByTime listNewMessagesByTime() {
            return listNewMessagesByTime;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeObject(FIELDS[0], listNewMessagesByTime == null ? null : listNewMessagesByTime.marshaller());
        }

        static Data read(ResponseReader r) {
            return new Data(r.readObject(FIELDS[0], ListNewMessagesByTime::read));
        }
    }

    public static class ListNewMessagesByTime {
        static final ResponseField[] FIELDS = {Fields.list("items")};
        private final List<Item> items;

        public ListNewMessagesByTime(List<Item> items) {
            this.items = items;
        }

        public List<Item> items() {
            return items;
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> w.writeList(FIELDS[0], items, (item, lw) -> lw.writeObject(((Item) item).marshaller()));
        }

        static ListNewMessagesByTime read(ResponseReader r) {
            return new ListNewMessagesByTime(r.readList(FIELDS[0], item -> item.readObject(Item::read)));
        }
    }

    public static class Item {
        static final String[] NAMES = {"id", "conversationId", "from", "to", "createdTime", "receivedTime", "readTime",
                "text", "attachments", "campaignId", "extCampaignId", "extMessageId"};
        static final ResponseField[] FIELDS = new ResponseField[NAMES.length];

        static {
            for (int i = 0; i < NAMES.length; i++) {
                FIELDS[i] = Fields.string(NAMES[i]);
            }
        }

        /** The values in the order of NAMES. */
        private final String[] values;

        public Item(String... values) {
            this.values = values;
        }

        public String id() {
            return values[0];
        }

        public String conversationId() {
            return values[1];
        }

        public String from() {
            return values[2];
        }

        public String to() {
            return values[3];
        }

        public String createdTime() {
            return values[4];
        }

        public String receivedTime() {
            return values[5];
        }

        public String readTime() {
            return values[6];
        }

        public String text() {
            return values[7];
        }

        public String attachments() {
            return values[8];
        }

        public String campaignId() {
            return values[9];
        }

        public String extCampaignId() {
            return values[10];
        }

        public String extMessageId() {
            return values[11];
        }

        public ResponseFieldMarshaller marshaller() {
            return w -> {
                for (int i = 0; i < FIELDS.length; i++) {
                    w.writeString(FIELDS[i], values[i]);
                }
            };
        }

        static Item read(ResponseReader r) {
            String[] values = new String[FIELDS.length];
            for (int i = 0; i < FIELDS.length; i++) {
                values[i] = r.readString(FIELDS[i]);
            }
            return new Item(values);
        }
    }
}
