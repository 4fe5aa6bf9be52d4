package io.realm.internal;

/**
 * Stand-in for Realm Java's RealmObjectProxy, the interface of the proxy classes its bytecode
 * transformer generates (Realm's core cannot load on the desktop JVM; see io.realm.Realm). The
 * in-process store keeps plain model objects, so no class implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
