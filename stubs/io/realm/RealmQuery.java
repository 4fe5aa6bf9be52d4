package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for Realm Java's RealmQuery (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): conditions on named fields, checked against the stored objects of one class
 * (or the dynamic rows of one table during a migration) each time the query runs.
 */
public class RealmQuery<E> {
    final RealmStore store;
    private final Supplier<List<?>> source;
    private final BiFunction<Object, String, Object> getter;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Supplier<List<?>> source, BiFunction<Object, String, Object> getter) {
        this.store = store;
        this.source = source;
        this.getter = getter;
    }

    static <E extends RealmObject> RealmQuery<E> of(RealmStore store, Class<E> clazz) {
        return new RealmQuery<>(store, () -> store.rows(clazz),
                (row, name) -> RealmStore.get(row, RealmStore.field(clazz, name)));
    }

    /** Numbers are equal by value whatever their boxed type; strings compare case-sensitively. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(row -> same(getter.apply(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        conditions.add(row -> !same(getter.apply(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        conditions.add(row -> getter.apply(row, fieldName) != null);
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> matches = new ArrayList<>();
        for (Object row : source.get()) {
            if (conditions.stream().allMatch(c -> c.test(row))) {
                matches.add((E) row);
            }
        }
        return matches;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> matches = run();
        return matches.isEmpty() ? null : matches.get(0);
    }
}
