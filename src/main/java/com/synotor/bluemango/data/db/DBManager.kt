/*
 * insert only takes the Realm from the queries object and hands it, together with the object, to
 * insertOrUpdate.
 */
package com.synotor.bluemango.data.db

import io.realm.RealmObject

/**
 * Stores one row through the DB layer: the object goes into the Realm of the given queries,
 * replacing the row with the same primary key, in a transaction joined or opened for it.
 */
object DBManager {
    fun insert(dao: RealmQueries, obj: RealmObject) {
        insertOrUpdate(dao.getRealm(), obj)
    }
}
