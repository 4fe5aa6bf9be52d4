package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java's RealmList (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): a plain list; the in-process store copies it, and the objects in it, on the way
 * in and out.
 */
public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
