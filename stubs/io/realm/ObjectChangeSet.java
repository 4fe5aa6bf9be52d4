package io.realm;

import java.util.List;

/**
 * Stand-in for Realm Java's ObjectChangeSet (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): what one commit did to an observed object.
 */
public class ObjectChangeSet {
    private final boolean deleted;
    private final List<String> changedFields;

    ObjectChangeSet(boolean deleted, List<String> changedFields) {
        this.deleted = deleted;
        this.changedFields = changedFields;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFieldChanged(String fieldName) {
        return changedFields.contains(fieldName);
    }
}
