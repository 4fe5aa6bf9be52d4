package io.realm;

/**
 * Stand-in for Realm Java's FieldAttribute (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm), used by migrations when they add fields.
 */
public enum FieldAttribute {
    /**
     * Realm also has INDEXED; this stub lacks it.
     */
    PRIMARY_KEY,
    REQUIRED
}
