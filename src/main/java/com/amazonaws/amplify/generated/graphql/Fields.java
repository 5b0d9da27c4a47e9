package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.ResponseField;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The response fields and variables of the app's GraphQL operations. Every field may be null in an
 * answer; arguments name the operation's variables.
 */
final class Fields {

    private static final List<ResponseField.Condition> NONE = Collections.emptyList();

    private Fields() {
    }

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

    /** An object field whose arguments are the named variables. */
    static ResponseField object(String name, String... variables) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (String variable : variables) {
            Map<String, Object> reference = new LinkedHashMap<>();
            reference.put("kind", "Variable");
            reference.put("variableName", variable);
            arguments.put(variable, reference);
        }
        return ResponseField.forObject(name, name, arguments, true, NONE);
    }

    /** An operation's variables, by name in the order given. */
    static final class Values extends Operation.Variables {
        private final Map<String, Object> values = new LinkedHashMap<>();

        Values(Object... namesAndValues) {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                values.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }

        @Override
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(values);
        }
    }
}
