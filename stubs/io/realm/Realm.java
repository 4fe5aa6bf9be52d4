package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm Java's Realm (io.realm:realm-android-library). Realm's core is a native
 * library (librealm-jni) that cannot load on the desktop JVM under Robolectric, so this in-process
 * object store takes its place, written from the app's calls: one store per configuration for the
 * life of the process (RealmStore), one instance per thread and configuration, write transactions
 * under the store's write lock and rolled back when they fail, primary keys enforced, queries that
 * filter the stored objects, detached copies, change listeners called after each commit, and the
 * configured RealmMigration run when the schema version goes up.
 */
public class Realm implements Closeable {
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private int openCount;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Nothing to load: the store lives in this process. */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.name);
        if (realm == null) {
            realm = new Realm(RealmStore.open(configuration));
            open.put(configuration.name, realm);
        }
        realm.openCount++;
        return realm;
    }

    /** The instance a managed object answers on this thread. */
    static Realm forStore(RealmStore store) {
        Realm realm = OPEN.get().get(store.configuration.name);
        return realm != null ? realm : getInstance(store.configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Waits for the store's write lock, as Realm waits for other threads' transactions. */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        inTransaction = true;
        store.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.version++;
        store.writeLock.unlock();
        store.notifyListeners();
    }

    /**
     * Package-private here; Realm's own cancelTransaction is public.
     */
    void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.rollback();
        store.writeLock.unlock();
    }

    /** Commits when the block returns; a block that throws leaves the store as it was. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        if (inTransaction) {
            commitTransaction();
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // No check that this instance is open or on its own thread; Realm throws
        // IllegalStateException for a closed instance or another thread's.
        return RealmQuery.of(store, clazz);
    }

    /** Stores a copy of the object, replacing the stored object with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        store.copyIn(object, true, new IdentityHashMap<>());
    }

    /** Stores a copy of a new object and returns the stored (managed) one; a taken primary key fails. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    /** A detached copy: later changes to the store do not reach it, and it may leave the thread. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        return (E) RealmStore.detach(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(RealmStore.detach(object, done));
        }
        return copies;
    }

    /** Commits of other threads reach the shared store at once, so there is nothing to fetch. */
    public void refresh() {
    }

    /** The last close of this thread's instance ends it; an open transaction is rolled back. */
    @Override
    public void close() {
        if (--openCount > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        OPEN.get().remove(store.configuration.name);
    }
}
