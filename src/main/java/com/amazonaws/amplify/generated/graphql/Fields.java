/*
 * Shared plumbing for this package's GraphQL operations, built on the Apollo API types. The static
 * factories make response fields. Op carries an operation's document, name, variables and answer
 * mapper. Record holds one answer object as values that run parallel to its field array. A Record
 * fills itself by reading each field with the reader call for its type, and marshaller writes it
 * back in the same order, with nested objects handled by their own Records.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app's GraphQL operations share: their response fields (each may be null), their
 * variables, and the objects of their answers.
 */
final class Fields {

    /**
     * One empty condition list shared by every field the factories make, so no field is
     * conditional.
     */
    private static final List<ResponseField.Condition> NONE = Collections.emptyList();

    private Fields() {
    }

    /**
     * Each factory uses the name as both response name and field name, passes no arguments and
     * sets optional to true, so the reader may return null for the field.
     */
    static ResponseField string(String name) {
        return ResponseField.forString(name, name, null, true, NONE);
    }

    static ResponseField integer(String name) {
        return ResponseField.forInt(name, name, null, true, NONE);
    }

    static ResponseField bool(String name) {
        return ResponseField.forBoolean(name, name, null, true, NONE);
    }

    static ResponseField list(String name) {
        return ResponseField.forList(name, name, null, true, NONE);
    }

    static ResponseField object(String name) {
        return ResponseField.forObject(name, name, null, true, NONE);
    }

    /** An operation: its document, its name, its variables by name, and the mapper of its answer. */
    abstract static class Op<D extends Operation.Data> {
        private final String document;
        private final String name;
        private final ResponseFieldMapper<D> mapper;
        /**
         * Insertion order keeps the variables in the order the subclass passed them. A repeated
         * name overwrites the earlier value but keeps its first position.
         */
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * namesAndValues alternates names and values, so ("userId", "u1") becomes {userId=u1}. An
         * odd count throws ArrayIndexOutOfBoundsException at the last name, and a non-String in a
         * name slot throws ClassCastException.
         */
        Op(String document, String name, ResponseFieldMapper<D> mapper, Object... namesAndValues) {
            this.document = document;
            this.name = name;
            this.mapper = mapper;
            for (int i = 0; i < namesAndValues.length; i += 2) {
                values.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }

        public String queryDocument() {
            return document;
        }

        public Operation.Variables variables() {
            return new Operation.Variables() {
                @Override
                public Map<String, Object> valueMap() {
                    // Each call wraps the same map in a read-only view, so callers can read the
                    // variables but cannot change them.
                    return Collections.unmodifiableMap(values);
                }
            };
        }

        public ResponseFieldMapper<D> responseFieldMapper() {
            return mapper;
        }

        public D wrapData(D data) {
            return data;
        }

        public OperationName name() {
            return new OperationName() {
                @Override
                public String name() {
                    return name;
                }
            };
        }

        public String operationId() {
            return name;
        }
    }

    /**
     * An object of an answer: the values of its fields in their order. Its object and list fields
     * hold objects of one type, read by the given reader.
     */
    abstract static class Record {
        private final ResponseField[] fields;
        private final Object[] values;

        /**
         * Keeps both arrays as given. values[i] belongs to fields[i], so the two arrays must share
         * length and order.
         */
        Record(ResponseField[] fields, Object[] values) {
            this.fields = fields;
            this.values = values;
        }

        /**
         * Reads every field in array order. Types the switch does not list, STRING among them, go
         * through readString. The nested reader builds the Record for an OBJECT field and for each
         * entry of a LIST field.
         */
        Record(ResponseField[] fields, ResponseReader r, final ResponseReader.ObjectReader<?> nested) {
            this(fields, new Object[fields.length]);
            for (int i = 0; i < fields.length; i++) {
                ResponseField f = fields[i];
                switch (f.type()) {
                    case INT:
                        values[i] = r.readInt(f);
                        break;
                    case BOOLEAN:
                        values[i] = r.readBoolean(f);
                        break;
                    case OBJECT:
                        values[i] = r.readObject(f, nested);
                        break;
                    case LIST:
                        values[i] = r.readList(f, item -> item.readObject(nested));
                        break;
                    default:
                        values[i] = r.readString(f);
                }
            }
        }

        /**
         * The cast is unchecked, so a caller expecting the wrong type gets a ClassCastException
         * where the result is assigned, not here.
         */
        @SuppressWarnings("unchecked")
        <T> T get(int i) {
            return (T) values[i];
        }

        /**
         * Writes each field in the order it was read. Object values and list entries must be
         * Records, and their own marshallers write their fields.
         */
        public ResponseFieldMarshaller marshaller() {
            return w -> {
                for (int i = 0; i < fields.length; i++) {
                    ResponseField f = fields[i];
                    switch (f.type()) {
                        case INT:
                            w.writeInt(f, get(i));
                            break;
                        case BOOLEAN:
                            w.writeBoolean(f, get(i));
                            break;
                        case OBJECT:
                            // A null object is written as null instead of calling marshaller on
                            // it.
                            w.writeObject(f, values[i] == null ? null : ((Record) values[i]).marshaller());
                            break;
                        case LIST:
                            w.writeList(f, (List<?>) values[i], (item, lw) -> lw.writeObject(((Record) item).marshaller()));
                            break;
                        default:
                            w.writeString(f, get(i));
                    }
                }
            };
        }
    }
}
