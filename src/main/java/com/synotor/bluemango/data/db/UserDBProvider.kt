/*
 * Keeps a per-thread list of every Realm it hands out, so one thread's closeDatabase closes
 * exactly what that thread opened.
 */
package com.synotor.bluemango.data.db

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The user's database as each thread holds it: the DB layer opens its Realm through here, and
 * MainActivity closes the main thread's instances when the screen goes (closeDatabase), then drops
 * the thread's record of them (clearCache).
 */
class UserDBProvider private constructor() {
    private val opened = ThreadLocal.withInitial { ArrayList<Realm>() }

    fun getRealm(configuration: RealmConfiguration): Realm {
        // Every call is recorded, even a repeat of one configuration, because Realm counts each
        // getInstance and needs one close per call.
        return Realm.getInstance(configuration).also { opened.get().add(it) }
    }

    fun closeDatabase() {
        opened.get().forEach { it.close() }
        opened.get().clear()
    }

    fun clearCache() {
        // Drops this thread's list without closing the Realms it holds.
        opened.remove()
    }

    companion object {
        private val instance = UserDBProvider()

        @JvmStatic
        fun getInstance(): UserDBProvider = instance
    }
}
