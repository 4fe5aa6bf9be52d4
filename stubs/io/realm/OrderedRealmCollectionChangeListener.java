package io.realm;

/**
 * Stand-in for Realm Java's OrderedRealmCollectionChangeListener (Realm's core cannot load on the
 * desktop JVM; see io.realm.Realm): called after a commit that changed the observed results.
 */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
