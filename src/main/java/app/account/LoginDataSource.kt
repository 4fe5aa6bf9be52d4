/*
 * Declares the sign-in operations. Device-based and account-validating calls yield one User as a
 * Single, while request-based login streams raw JSON responses as an Observable. What
 * enterSheetPageOptimize changes lies with the implementation.
 */
package app.account

import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.model.LoginRequest
import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONObject

/**
 * Sign-in calls, implemented by LoginRepository.
 */
interface LoginDataSource {
    /** True when the failure is a failed signature or certificate check. */
    fun handleApiSignVerifyFailed(throwable: Throwable): Boolean

    fun loginWithSavedDevice(): Single<User>

    fun login(request: LoginRequest): Observable<JSONObject>

    fun loginByDeviceUuid(deviceUuid: String): Single<User>

    fun fetchAndValidateAccount(deviceUuid: String, userUuid: String, enterSheetPageOptimize: Boolean): Single<User>

    fun loginWithRequest(request: LoginRequest, enterSheetPageOptimize: Boolean): Observable<JSONObject>
}
