/*
 * Part of the AWSAppSyncClient stand-in: reads an answer's JSON object through the served
 * ResponseReader interface, by each field's response name.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ScalarType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class JsonResponseReader implements ResponseReader {

    private final JSONObject object;

    JsonResponseReader(JSONObject object) {
        this.object = object;
    }

    private Object value(ResponseField field) {
        Object value = object.opt(field.responseName());
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public String readString(ResponseField field) {
        return new Item(value(field)).readString();
    }

    @Override
    public Integer readInt(ResponseField field) {
        return new Item(value(field)).readInt();
    }

    @Override
    public Long readLong(ResponseField field) {
        return new Item(value(field)).readLong();
    }

    @Override
    public Double readDouble(ResponseField field) {
        return new Item(value(field)).readDouble();
    }

    @Override
    public Boolean readBoolean(ResponseField field) {
        return new Item(value(field)).readBoolean();
    }

    @Override
    public <T> T readObject(ResponseField field, ObjectReader<T> reader) {
        return new Item(value(field)).readObject(reader);
    }

    @Override
    public <T> List<T> readList(ResponseField field, ListReader<T> reader) {
        return new Item(value(field)).readList(reader);
    }

    @Override
    public <T> T readCustomType(ResponseField.CustomTypeField field) {
        return new Item(value(field)).readCustomType(null);
    }

    @Override
    public <T> T readConditional(ResponseField field, ConditionalTypeReader<T> reader) {
        return reader.read(object.optString("__typename"), this);
    }

    /** One value of the answer: a field's or a list element's. */
    private static class Item implements ListItemReader {
        private final Object value;

        Item(Object value) {
            this.value = value;
        }

        @Override
        public String readString() {
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public Integer readInt() {
            return value == null ? null : ((Number) value).intValue();
        }

        @Override
        public Long readLong() {
            return value == null ? null : ((Number) value).longValue();
        }

        @Override
        public Double readDouble() {
            return value == null ? null : ((Number) value).doubleValue();
        }

        @Override
        public Boolean readBoolean() {
            return (Boolean) value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T readCustomType(ScalarType scalarType) {
            // Returns the raw JSON value with no conversion, whereas Apollo's reader decodes a
            // custom scalar through the adapter registered for its type.
            return (T) value;
        }

        @Override
        public <T> T readObject(ObjectReader<T> reader) {
            return value == null ? null : reader.read(new JsonResponseReader((JSONObject) value));
        }

        @Override
        public <T> List<T> readList(ListReader<T> reader) {
            if (value == null) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object element = array.opt(i);
                list.add(reader.read(new Item(element == JSONObject.NULL ? null : element)));
            }
            return list;
        }
    }
}
