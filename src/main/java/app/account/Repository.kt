/*
 * Extends AppRepository with session members, yet also hands out an AppRepository through
 * getAppRepository; user may be null, while localDevModeConfig is declared non-null.
 */
package app.account

import app.data.AppRepository
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.db.model.User
import io.reactivex.Completable

/**
 * The signed-in session over the data layer, implemented by account.AppRepositoryImpl.
 */
interface Repository : AppRepository {
    /** Ends the session on this device only: the stored user, token and their data go. */
    fun reset()

    /** Signs the device out at the backend, then ends the session locally. */
    fun logout(): Completable

    val user: User?

    val localDevModeConfig: LocalDevModeConfig

    fun getAppRepository(): AppRepository

    fun getAccountId(): String
}
