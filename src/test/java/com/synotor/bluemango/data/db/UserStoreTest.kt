/*
 * Saves User rows through DBManager.insert into the repository's Realm and reads them back with
 * findUser. A change made in a transaction on a found row persists. A second insert under one uuid
 * leaves exactly one row, holding the new values.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserStoreTest {
    /** A user saved through the app's DB layer is found by uuid, updated in a transaction and replaced whole by a save under its uuid. */
    @Test
    fun userIsSavedFoundAndUpdated() {
        val repo = (RuntimeEnvironment.getApplication() as MainApplication).component.appRepository
        DBManager.insert(repo, User().apply { uuid = "u-1"; mobile = "13800000023" })
        DBManager.insert(repo, User().apply { uuid = "u-2"; mobile = "13800000024" })
        val saved = repo.findUser("u-1")!!
        assertEquals("13800000023", saved.mobile)

        // saved is a managed row, so its field is changed inside a transaction on the repository's
        // Realm.
        repo.getRealm().runInTransaction { saved.displayName = "Lin" }
        DBManager.insert(repo, User().apply { uuid = "u-2"; mobile = "13800000025" })
        assertEquals("Lin", repo.findUser("u-1")!!.displayName)
        assertEquals(listOf("13800000025"), repo.getRealm().where(User::class.java).equalTo("uuid", "u-2").findAll().map { it.mobile })
        // An unknown uuid gives null.
        assertNull(repo.findUser("u-3"))
    }
}
