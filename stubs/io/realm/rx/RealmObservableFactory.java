package io.realm.rx;

/**
 * Stand-in for Realm Java's RealmObservableFactory (Realm's core cannot load on the desktop JVM;
 * see io.realm.Realm). The app hands it to the configuration but asks Realm for no observable.
 */
public class RealmObservableFactory {
    public RealmObservableFactory(boolean emitOnFrozen) {
    }
}
