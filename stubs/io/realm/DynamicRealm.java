package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm Java's DynamicRealm (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): the stored rows and their schema by name, handed to a RealmMigration.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, () -> {
            RealmObjectSchema classSchema = schema.get(className);
            // A class with no table gives empty results here; Realm throws
            // IllegalArgumentException.
            return classSchema == null ? new ArrayList<>() : new ArrayList<>(classSchema.rows);
        }, (row, name) -> ((DynamicRealmObject) row).values.get(name));
    }
}
