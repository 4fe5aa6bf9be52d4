/*
 * Single repository contract that joins the Realm queries, the network API and the preferences
 * helper. On top of these it adds user lookup, dev and debug config storage, event saving and
 * uploading, push acknowledgement, settings fetch, and the token and header accessors.
 */
package app.data

import app.prefs.PreferencesHelper
import com.synotor.bluemango.data.db.RealmQueries
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import com.synotor.bluemango.data.network.DataApi
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import org.json.JSONObject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

@Suppress("unused")
interface AppRepository : RealmQueries, DataApi, PreferencesHelper {
    fun getCurrentUser(): User?
    fun loginWithTencent(request: CosUploadRequest): Observable<UploadState>
    /**
     * Returns a Disposable, so callers can cancel the save's subscription.
     */
    fun saveVideoTalkEvent(event: VideoTalkEvent): Disposable
    fun saveDevModeConfig(config: LocalDevModeConfig)
    fun getDevModeConfig(): LocalDevModeConfig
    fun getNetworkConfig(): Single<*>
    fun saveDebugConfig(config: LocalDebugConfig)
    fun getDebugConfig(): LocalDebugConfig
    /** The device uuid kept in the token file; null when there is none. */
    val token: String?
    fun getUserId(): String
    fun isDebugEnabled(): Boolean
    fun saveEvent(event: Event)
    fun acknowledgePush(pushUuid: String): Completable
    fun postEvent(json: JSONObject): Single<*>
    fun uploadEvent(event: Event): Completable
    fun getSettings(): Completable
    /**
     * Redeclared with override, since a parent interface already declares setAccessToken.
     */
    override fun setAccessToken(accessToken: String)
    fun saveDeviceUuidToFile(deviceUuid: String?)
    fun getHeaders(): Map<String, String>
}
