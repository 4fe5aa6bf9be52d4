/*
 * Checks the package's insertOrUpdate and copyFromRealm2 helpers on AudioPiece rows. A save made
 * outside a transaction and saves made inside one all land, and a second save under one uuid
 * replaces the first. A copy keeps its values when the stored row later changes, and an object
 * that was never stored is handed back as it is.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.AudioPiece
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealmExtensionsTest {
    private fun piece(uuid: String, succeed: Boolean = false) =
        AudioPiece().apply { this.uuid = uuid; fileId = "lesson"; isSucceed = succeed }

    @Test
    fun savesJoinAnOpenTransactionReplaceByUuidAndCopiesDetach() {
        val realm = Realm.getInstance(RealmConfiguration.Builder().schemaVersion(94).build())
        insertOrUpdate(realm, piece("p1"))
        // These saves run inside runInTransaction, so the helper must join the open transaction.
        // p1, saved again with succeed true, replaces its row rather than adding a second one.
        realm.runInTransaction {
            insertOrUpdate(it, piece("p2"))
            insertOrUpdate(it, piece("p1", succeed = true))
        }
        val pieces = realm.where(AudioPiece::class.java).equalTo("fileId", "lesson").findAll()
        assertEquals(listOf("p1" to true, "p2" to false), pieces.map { it.uuid to it.isSucceed })

        val copy = pieces[0].copyFromRealm2()
        realm.runInTransaction { pieces[0].isSucceed = false }
        assertTrue(copy.isSucceed)
        assertFalse(copy.isManaged)
        val unmanaged = piece("p3")
        assertSame(unmanaged, unmanaged.copyFromRealm2())
    }
}
