/*
 * Adapts a DataManager to the Repository interface: Kotlin class delegation forwards every
 * AppRepository member to dataManager, and the overrides map the session members onto DataManager
 * calls, so user and localDevModeConfig are read afresh on each access.
 */
package account

import app.account.Repository
import app.data.AppRepository
import app.data.DataManager
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.db.model.User
import io.reactivex.Completable

class AppRepositoryImpl(private val dataManager: DataManager) : Repository, AppRepository by dataManager {
    override fun reset() = dataManager.clearUserSession()

    override fun logout(): Completable = dataManager.getSettings()

    override val user: User? get() = dataManager.getCurrentUser()

    override val localDevModeConfig: LocalDevModeConfig get() = dataManager.getDevModeConfig()

    override fun getAppRepository(): AppRepository = dataManager

    override fun getAccountId(): String = dataManager.getCurrentUserId()
}
