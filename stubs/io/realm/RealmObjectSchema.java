package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Realm Java's RealmObjectSchema (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): one table during a migration, its fields and its rows. The store's schema comes
 * from the current model classes, so adding a field that is there keeps its values, and removing
 * or renaming one that is not there does nothing.
 */
public class RealmObjectSchema {
    String className;
    Class<?> javaClass;
    private final Map<String, Class<?>> types = new LinkedHashMap<>();
    private final Set<String> nullable = new HashSet<>();
    final List<DynamicRealmObject> rows = new ArrayList<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    void define(String fieldName, Class<?> type, boolean isNullable) {
        types.put(fieldName, type);
        if (isNullable) {
            nullable.add(fieldName);
        } else {
            nullable.remove(fieldName);
        }
    }

    /** The value a row gets in a new non-nullable field. */
    private static Object defaultValue(Class<?> type) {
        if (type == String.class) return "";
        if (type == boolean.class || type == Boolean.class) return false;
        if (type == float.class || type == Float.class) return 0f;
        if (type == double.class || type == Double.class) return 0d;
        if (type == long.class || type == Long.class) return 0L;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) return RealmStore.convert(0, type);
        return null;
    }

    private RealmObjectSchema add(String fieldName, Class<?> type, boolean isNullable, Object value) {
        // Realm throws IllegalArgumentException when the field already exists; here its rows keep
        // their values and define only resets its type and nullability.
        if (!types.containsKey(fieldName)) {
            for (DynamicRealmObject row : rows) {
                row.values.put(fieldName, value instanceof RealmList ? new RealmList<>() : value);
            }
        }
        define(fieldName, type, isNullable);
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> type, FieldAttribute... attributes) {
        boolean isNullable = !type.isPrimitive() && !Arrays.asList(attributes).contains(FieldAttribute.REQUIRED);
        return add(fieldName, type, isNullable, isNullable ? null : defaultValue(type));
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, RealmObject.class, true, null);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, RealmList.class, false, new RealmList<>());
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return add(fieldName, RealmList.class, false, new RealmList<>());
    }

    public RealmObjectSchema addRealmDictionaryField(String fieldName, Class<?> primitiveType) {
        add(fieldName, RealmDictionary.class, false, null);
        for (DynamicRealmObject row : rows) {
            row.values.putIfAbsent(fieldName, new RealmDictionary<>());
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        // A field that does not exist is ignored here; Realm throws IllegalStateException.
        types.remove(fieldName);
        nullable.remove(fieldName);
        for (DynamicRealmObject row : rows) {
            row.values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        // A missing current field is ignored here; Realm throws IllegalArgumentException.
        if (types.containsKey(currentFieldName)) {
            define(newFieldName, types.remove(currentFieldName), nullable.remove(currentFieldName));
            for (DynamicRealmObject row : rows) {
                row.values.put(newFieldName, row.values.remove(currentFieldName));
            }
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return types.containsKey(fieldName);
    }

    public boolean isNullable(String fieldName) {
        return nullable.contains(fieldName);
    }

    /** Making a field non-nullable gives its null values the type's default. */
    public RealmObjectSchema setNullable(String fieldName, boolean isNullable) {
        Class<?> type = types.get(fieldName);
        if (type != null) {
            define(fieldName, type, isNullable);
            if (!isNullable) {
                for (DynamicRealmObject row : rows) {
                    row.values.putIfAbsent(fieldName, defaultValue(type));
                }
            }
        }
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return setNullable(fieldName, !required);
    }

    /** The rows keep their values; the in-process store finds rows by scanning. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        // No duplicate check here; Realm throws IllegalArgumentException when the field already
        // holds duplicate values.
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : rows) {
            function.apply(row);
        }
        return this;
    }
}
