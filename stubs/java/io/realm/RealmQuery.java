/*
 * Stand-in for Realm's query (see Realm): equality filters on field names.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        equalTo.put(field, value);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        equalTo.put(field, value);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        equalTo.put(field, value);
        return this;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // These results are not registered, so unlike Realm's live results they do not refresh
        // after a commit.
        RealmResults<E> results = new RealmResults<>(this);
        results.load(run());
        return results;
    }

    /** The results load on the calling looper; their change listeners hear of it. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(this);
        Realm.register(results);
        results.reload();
        return results;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Object object : Realm.objectsOf(clazz)) {
                boolean matches = true;
                for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                    // An unknown field throws here only if an object is stored; Realm rejects it
                    // in equalTo.
                    Object value = Realm.fieldValue(object, condition.getKey());
                    Object wanted = condition.getValue();
                    if (value instanceof Number && wanted instanceof Number) {
                        matches &= ((Number) value).longValue() == ((Number) wanted).longValue();
                    } else {
                        matches &= wanted == null ? value == null : wanted.equals(value);
                    }
                }
                if (matches) {
                    found.add((E) object);
                }
            }
        }
        return found;
    }
}
