/*
 * Stand-in for Realm's change listener (see Realm).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
