/*
 * Realm helpers: one detaches a managed object into a plain copy, and the others write inside a
 * transaction, reusing one that is already open instead of nesting. insertOrUpdate goes through
 * runInTransaction, so it is fine to call inside or outside a caller's transaction.
 */
package com.synotor.bluemango.data.db

import app.logging.Logger
import io.realm.Realm
import io.realm.RealmObject

/**
 * A managed object is copied out of the Realm so it can be used apart from that Realm; an
 * unmanaged one is returned as the same instance.
 */
fun <T : RealmObject> T.copyFromRealm2(): T {
    return if (isManaged) {
        realm.copyFromRealm(this)
    } else {
        this
    }
}

fun insertOrUpdate(realm: Realm, obj: RealmObject) {
    realm.runInTransaction { insertOrUpdateObject(obj, it) }
}

private fun insertOrUpdateObject(obj: RealmObject, realm: Realm){
    realm.insertOrUpdate(obj)
}


/**
 * Realm does not allow a nested beginTransaction, so an open transaction is kept as is; the caller
 * still owns the commit.
 */
fun beginTransaction(realm: Realm) {
    if (realm.isInTransaction()) {
        Logger.warn("realm already in transaction")
        return
    }
    realm.beginTransaction()
}

/**
 * Inside an open transaction the block joins it and the outer owner commits; otherwise
 * executeTransaction commits when the block ends and cancels if it throws.
 */
fun Realm.runInTransaction(block: (Realm) -> Unit) {
    if (isInTransaction) {
        block.invoke(this)
    } else {
        executeTransaction { runBlock(block, this, it) }
    }
}

/**
 * The block always gets the receiver Realm; transactionRealm is not passed on.
 */
private fun runBlock(block: (Realm) -> Unit, realm: Realm, transactionRealm: Realm) {
    block.invoke(realm)
}
