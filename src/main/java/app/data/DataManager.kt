package app.data

import com.synotor.bluemango.util.DateUtils

/**
 * The data layer as presenters and the Dagger graph see it; AppDataManager implements it.
 */
interface DataManager : AppRepository {
    /** Clears the signed-in user's local session: notifications, push alias, user, token. */
    fun clearUserSession()

    /** Set while the login screen may report this device at first open; held in memory only. */
    var isAppReady: Boolean

    /** The cached client config is today's: LoginPresenter fetches it again on a later day. */
    val isCacheValid: Boolean
        get() = lastOpenAppDate == DateUtils.getTodayString()
}
