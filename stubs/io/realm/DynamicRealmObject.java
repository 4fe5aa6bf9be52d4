package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java's DynamicRealmObject (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): one stored row during a migration, its values by field name.
 */
public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    public String getString(String fieldName) {
        return (String) values.get(fieldName);
    }

    public float getFloat(String fieldName) {
        Object value = values.get(fieldName);
        // An unknown field gives 0 here, and null in getString, where Realm throws
        // IllegalArgumentException.
        return value == null ? 0f : ((Number) value).floatValue();
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return (RealmList<DynamicRealmObject>) values.get(fieldName);
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }

    public void setFloat(String fieldName, float value) {
        values.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        values.put(fieldName, value);
    }
}
