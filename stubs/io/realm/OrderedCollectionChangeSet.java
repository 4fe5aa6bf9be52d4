package io.realm;

/**
 * Stand-in for Realm Java's OrderedCollectionChangeSet (Realm's core cannot load on the desktop
 * JVM; see io.realm.Realm): the positions one commit inserted into observed results.
 */
public class OrderedCollectionChangeSet {
    private final int[] insertions;

    OrderedCollectionChangeSet(int[] insertions) {
        this.insertions = insertions;
    }

    /**
     * Only insertions here; Realm also reports deletions and changes.
     */
    public int[] getInsertions() {
        return insertions;
    }
}
