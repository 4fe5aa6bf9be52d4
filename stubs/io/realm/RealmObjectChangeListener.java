package io.realm;

/**
 * Stand-in for Realm Java's RealmObjectChangeListener (Realm's core cannot load on the desktop
 * JVM; see io.realm.Realm): called after a commit that changed or deleted the observed object.
 */
public interface RealmObjectChangeListener<T> {
    void onChange(T t, ObjectChangeSet changeSet);
}
