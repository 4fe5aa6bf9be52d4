package io.realm;

/**
 * Stand-in for Realm Java's RealmMigration (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): run by the in-process store when a configuration asks for a newer schema
 * version than the store holds.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
