package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): live results; the query runs again when the store has changed since it last
 * ran. An iterator walks the results as they were when it was made.
 */
public class RealmResults<E> extends AbstractList<E> {
    final RealmQuery<E> query;
    private List<E> rows;
    private int version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (rows == null || (query.store != null && version != query.store.version)) {
            version = query.store == null ? 0 : query.store.version;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        query.store.addListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        query.store.removeListener(listener);
    }
}
