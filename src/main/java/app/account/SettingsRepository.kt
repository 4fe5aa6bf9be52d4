/*
 * Reads the signed-in user from the local Realm store and pushes global settings to the server for
 * the user id held in preferences. The network result is observed on the main thread and only
 * logged. Its subscription goes into the injected CompositeDisposable, whose owner controls
 * cancellation.
 */
package app.account

import app.prefs.PreferencesHelper
import com.synotor.bluemango.data.db.RealmQueries
import com.synotor.bluemango.data.db.model.Setting
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.DataApi
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class SettingsRepository(
    private val apiHelper: DataApi,
    private val dbHelper: RealmQueries,
    private val preferencesHelper: PreferencesHelper,
    private val compositeDisposable: CompositeDisposable
) : SettingsDataSource {

    /**
     * 当前登录用户
     */
    override fun getCurrentUser(): User? {
        val currentUserId = preferencesHelper.currentUserId
        if (currentUserId.isEmpty()) {
            return null
        }

        return dbHelper.findUser(currentUserId)
    }

    /**
     * 更新全局设置
     * @param setting
     */
    override fun updateGlobalSettings(setting: Setting) {
        val params = JSONObject().apply {
            // The payload shape is {"attributes": {"global_settings": setting.json}}.
            put("attributes", JSONObject().apply { put("global_settings", setting.json) })
        }
        val userId = preferencesHelper.currentUserId
        val observable = apiHelper.updateUser(userId, params)
            .observeOn(AndroidSchedulers.mainThread())
        // Failures are only logged; no local state is rolled back and the request is not retried.
        compositeDisposable.add(observable.subscribe({
            Timber.i("update global_user_settings succeeded")
        }, {
            Timber.e(it, "update global_user_settings failed")
        }))
    }
}
