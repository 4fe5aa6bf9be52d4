package io.realm;

import java.util.LinkedHashMap;

/**
 * Stand-in for Realm Java's RealmDictionary (Realm's core cannot load on the desktop JVM; see
 * io.realm.Realm): a plain map with String keys; the in-process store copies it on the way in and
 * out.
 */
public class RealmDictionary<V> extends LinkedHashMap<String, V> {
    public RealmDictionary() {
    }
}
