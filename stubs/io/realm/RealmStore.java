package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the Realm stand-in (see io.realm.Realm): the objects of one configuration, kept for the
 * life of the process. A table per model class holds the managed objects themselves; their
 * persisted fields (found by reflection, skipping static, transient and @Ignore fields) are the
 * stored values.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmConfiguration configuration;
    final ReentrantLock writeLock = new ReentrantLock();
    /** Goes up with every change, so results know when to run their query again. */
    volatile int version;
    private long schemaVersion;
    private final Map<String, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<String, Class<?>> classes = new HashMap<>();
    private Map<RealmObject, Object[]> savedRows;
    private Map<String, List<RealmObject>> savedTables;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.schemaVersion = configuration.schemaVersion;
    }

    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore(configuration);
            STORES.put(configuration.name, store);
        } else if (store.schemaVersion < configuration.schemaVersion) {
            store.migrate(configuration);
        }
        return store;
    }

    // ---- reflection over the model classes ----

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a no-argument constructor: " + clazz, e);
        }
    }

    // ---- rows ----

    synchronized List<RealmObject> rows(Class<?> clazz) {
        classes.put(clazz.getSimpleName(), clazz);
        List<RealmObject> rows = tables.get(clazz.getSimpleName());
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /**
     * Copies an object, and the objects and lists it links, into the store. An object whose
     * primary key is stored already is updated in place when update is set; otherwise a key that
     * is taken fails.
     */
    synchronized RealmObject copyIn(RealmObject object, boolean update, Map<Object, Object> done) {
        if (object.store == this) {
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (RealmObject) copied;
        }
        Class<?> clazz = object.getClass();
        classes.put(clazz.getSimpleName(), clazz);
        List<RealmObject> rows = tables.computeIfAbsent(clazz.getSimpleName(), k -> new ArrayList<>());
        Field key = primaryKey(clazz);
        RealmObject target = null;
        if (key != null) {
            Object value = get(object, key);
            for (RealmObject row : rows) {
                if (Objects.equals(get(row, key), value)) {
                    target = row;
                }
            }
            if (target != null && !update) {
                // With update unset, a taken key fails here with IllegalArgumentException, whereas
                // Realm's copyToRealm throws RealmPrimaryKeyConstraintException.
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
        }
        if (target == null) {
            target = (RealmObject) newInstance(clazz);
            target.store = this;
            rows.add(target);
        }
        done.put(object, target);
        for (Field f : fields(clazz)) {
            set(target, f, copyValue(get(object, f), done, update));
        }
        version++;
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object copyValue(Object value, Map<Object, Object> done, boolean update) {
        if (value instanceof RealmObject) {
            return copyIn((RealmObject) value, update, done);
        } else if (value instanceof List) {
            RealmList list = new RealmList();
            for (Object item : (List) value) {
                list.add(copyValue(item, done, update));
            }
            return list;
        } else if (value instanceof Map) {
            RealmDictionary map = new RealmDictionary();
            map.putAll((Map) value);
            return map;
        }
        return value;
    }

    /** A detached deep copy of a (managed or unmanaged) object. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> E detach(E value, Map<Object, Object> done) {
        if (value instanceof RealmObject) {
            Object copied = done.get(value);
            if (copied == null) {
                copied = newInstance(value.getClass());
                done.put(value, copied);
                for (Field f : fields(value.getClass())) {
                    set(copied, f, detach(get(value, f), done));
                }
            }
            return (E) copied;
        } else if (value instanceof List) {
            RealmList list = new RealmList();
            for (Object item : (List) value) {
                list.add(detach(item, done));
            }
            return (E) list;
        } else if (value instanceof Map) {
            RealmDictionary map = new RealmDictionary();
            map.putAll((Map) value);
            return (E) map;
        }
        return value;
    }

    synchronized void delete(RealmObject object) {
        List<RealmObject> rows = tables.get(object.getClass().getSimpleName());
        if (rows != null) {
            rows.removeIf(row -> row == object);
        }
        object.deleted = true;
        version++;
    }

    // ---- transactions ----

    /** The values before a transaction, so that cancelTransaction can put them back. */
    synchronized void snapshot() {
        savedRows = new IdentityHashMap<>();
        savedTables = new LinkedHashMap<>();
        for (Map.Entry<String, List<RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject row : table.getValue()) {
                savedRows.put(row, values(row));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    synchronized void rollback() {
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject row : rows) {
                row.deleted = !savedRows.containsKey(row);
            }
        }
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<RealmObject, Object[]> saved : savedRows.entrySet()) {
            RealmObject row = saved.getKey();
            row.deleted = false;
            List<Field> fields = fields(row.getClass());
            for (int i = 0; i < fields.size(); i++) {
                Object value = saved.getValue()[i];
                if (value instanceof List) {
                    RealmList list = new RealmList();
                    list.addAll((List) value);
                    value = list;
                } else if (value instanceof Map) {
                    RealmDictionary map = new RealmDictionary();
                    map.putAll((Map) value);
                    value = map;
                }
                set(row, fields.get(i), value);
            }
        }
        version++;
    }

    /** Field values of an object, with lists and maps copied, to compare or restore later. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] values(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = get(object, fields.get(i));
            if (value instanceof Collection) {
                value = new ArrayList<>((Collection) value);
            } else if (value instanceof Map) {
                value = new HashMap<>((Map) value);
            }
            values[i] = value;
        }
        return values;
    }

    // ---- change listeners ----

    /** One registered listener; it runs on the registering thread's looper when it has one. */
    private abstract static class Listener {
        final Object callback;
        final Handler handler;

        Listener(Object callback) {
            this.callback = callback;
            Looper looper = Looper.myLooper();
            // A thread without a looper still gets a listener here, and the listener then runs on
            // the committing thread; Realm instead throws IllegalStateException when a listener is
            // added on such a thread.
            this.handler = looper == null ? null : new Handler(looper);
        }

        abstract Runnable check();
    }

    <E extends RealmObject> void addListener(RealmObject object, RealmObjectChangeListener<E> listener) {
        listeners.add(new Listener(listener) {
            Object[] last = values(object);
            boolean deletedReported;

            @Override
            @SuppressWarnings("unchecked")
            Runnable check() {
                if (object.deleted) {
                    if (deletedReported) {
                        return null;
                    }
                    deletedReported = true;
                    return () -> listener.onChange((E) object, new ObjectChangeSet(true, new ArrayList<>()));
                }
                Object[] now = values(object);
                List<String> changed = new ArrayList<>();
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < now.length; i++) {
                    if (!Objects.equals(now[i], last[i])) {
                        changed.add(fields.get(i).getName());
                    }
                }
                last = now;
                return changed.isEmpty() ? null
                        : () -> listener.onChange((E) object, new ObjectChangeSet(false, changed));
            }
        });
    }

    <E> void addListener(RealmResults<E> results, OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(new Listener(listener) {
            List<E> last = results.query.run();

            @Override
            Runnable check() {
                List<E> now = results.query.run();
                List<Integer> inserted = new ArrayList<>();
                for (int i = 0; i < now.size(); i++) {
                    if (indexOf(last, now.get(i)) < 0) {
                        inserted.add(i);
                    }
                }
                boolean changed = !inserted.isEmpty() || now.size() != last.size();
                last = now;
                int[] insertions = inserted.stream().mapToInt(Integer::intValue).toArray();
                // Only insertions carry indices; a removal shows up only as a size change with no
                // indices. A row that stays in the results but whose fields change is not reported
                // at all, whereas Realm's change sets also give deletion and change ranges.
                return changed ? () -> listener.onChange(results, new OrderedCollectionChangeSet(insertions)) : null;
            }
        });
    }

    private static int indexOf(List<?> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    void removeListener(Object listener) {
        listeners.removeIf(l -> l.callback == listener);
    }

    /** After a commit: each listener whose object or results changed is called. */
    void notifyListeners() {
        for (Listener l : listeners) {
            Runnable call = l.check();
            if (call == null) {
                continue;
            }
            if (l.handler == null || l.handler.getLooper() == Looper.myLooper()) {
                call.run();
            } else {
                l.handler.post(call);
            }
        }
    }

    // ---- migration ----

    /**
     * Turns the stored objects into dynamic rows, runs the configuration's migration on them from
     * the stored schema version, and turns the rows back into model objects of the class named
     * like their table (a renamed table takes the class of that name from the same package).
     */
    private synchronized void migrate(RealmConfiguration newConfiguration) {
        RealmSchema schema = new RealmSchema();
        Map<Object, Object> links = new IdentityHashMap<>();
        for (Map.Entry<String, List<RealmObject>> table : tables.entrySet()) {
            RealmObjectSchema classSchema = schema.create(table.getKey());
            classSchema.javaClass = classes.get(table.getKey());
            for (Field f : fields(classSchema.javaClass)) {
                classSchema.define(f.getName(), f.getType(), !f.getType().isPrimitive());
            }
            for (RealmObject row : table.getValue()) {
                DynamicRealmObject dynamic = new DynamicRealmObject();
                links.put(row, dynamic);
                classSchema.rows.add(dynamic);
            }
        }
        for (Map.Entry<Object, Object> link : links.entrySet()) {
            Map<String, Object> values = ((DynamicRealmObject) link.getValue()).values;
            for (Field f : fields(link.getKey().getClass())) {
                values.put(f.getName(), relink(get(link.getKey(), f), links));
            }
        }
        if (newConfiguration.migration != null) {
            newConfiguration.migration.migrate(new DynamicRealm(schema), schemaVersion, newConfiguration.schemaVersion);
        }
        links.clear();
        tables.clear();
        String modelPackage = classes.isEmpty() ? "" : classes.values().iterator().next().getPackage().getName();
        for (RealmObjectSchema classSchema : schema.classes.values()) {
            Class<?> clazz = classSchema.javaClass != null ? classSchema.javaClass : classes.get(classSchema.className);
            try {
                clazz = clazz != null ? clazz : Class.forName(modelPackage + "." + classSchema.className);
            } catch (ClassNotFoundException e) {
                continue;
            }
            classes.put(classSchema.className, clazz);
            List<RealmObject> rows = new ArrayList<>();
            for (DynamicRealmObject dynamic : classSchema.rows) {
                RealmObject row = (RealmObject) newInstance(clazz);
                row.store = this;
                links.put(dynamic, row);
                rows.add(row);
            }
            tables.put(classSchema.className, rows);
        }
        for (Map.Entry<Object, Object> link : links.entrySet()) {
            Map<String, Object> values = ((DynamicRealmObject) link.getKey()).values;
            for (Field f : fields(link.getValue().getClass())) {
                Object value = relink(values.get(f.getName()), links);
                if (value != null || !f.getType().isPrimitive()) {
                    set(link.getValue(), f, convert(value, f.getType()));
                }
            }
        }
        schemaVersion = newConfiguration.schemaVersion;
        version++;
    }

    /** Replaces linked objects through the map, in links and in lists. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object relink(Object value, Map<Object, Object> links) {
        if (value instanceof List) {
            RealmList list = new RealmList();
            for (Object item : (List) value) {
                list.add(relink(item, links));
            }
            return list;
        }
        Object linked = value == null ? null : links.get(value);
        return linked != null ? linked : value;
    }

    /** A number set through the dynamic API, in the type of the model's field. */
    static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return value;
    }
}
