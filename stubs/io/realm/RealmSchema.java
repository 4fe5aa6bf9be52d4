package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java's RealmSchema (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): the tables of a store during a migration, by class name.
 */
public class RealmSchema {
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    /** The store's schema comes from the current model classes, so a class may be there already. */
    public RealmObjectSchema create(String className) {
        return classes.computeIfAbsent(className, RealmObjectSchema::new);
    }

    /** Drops the class with all its rows. */
    public void remove(String className) {
        classes.remove(className);
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema classSchema = classes.remove(oldClassName);
        classSchema.className = newClassName;
        classSchema.javaClass = null;
        classes.put(newClassName, classSchema);
        return classSchema;
    }
}
