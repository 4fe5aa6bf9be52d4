package io.realm;

/**
 * Stand-in for Realm Java's RealmObject, the base of the app's model classes (Realm's core cannot
 * load on the desktop JVM; see io.realm.Realm). An object is managed when the in-process store
 * holds it: the store keeps that very object, so its fields are the stored values.
 */
public abstract class RealmObject {
    transient RealmStore store;
    transient boolean deleted;

    public boolean isManaged() {
        return store != null;
    }

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public boolean isValid() {
        // A closed Realm also makes Realm's managed objects invalid; here only deletion does.
        return !deleted;
    }

    /** This thread's instance of the store that holds the object, or null when unmanaged. */
    public Realm getRealm() {
        return store == null ? null : Realm.forStore(store);
    }

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.forStore(store).checkInTransaction();
        store.delete(this);
    }

    public <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        }
        store.addListener(this, listener);
    }

    public <E extends RealmObject> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        // An unmanaged object is ignored here; Realm throws IllegalArgumentException.
        if (store != null) {
            store.removeListener(listener);
        }
    }
}
