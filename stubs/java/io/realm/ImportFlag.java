/*
 * Stand-in for Realm's import flags (see Realm); the in-memory store has nothing to check.
 */
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
