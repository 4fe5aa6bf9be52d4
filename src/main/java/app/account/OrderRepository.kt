/*
 * Both calls return Single<*>, which leaves callers to cast the result; payResp is passed on as a
 * JSONObject.
 */
package app.account

import io.reactivex.Single
import org.json.JSONObject

/**
 * Orders and their payment records, implemented by account.OrderRepositoryImpl.
 */
interface OrderRepository {
    fun fetchPageList(page: Int, authCode: String, userUuid: String): Single<*>

    fun uploadRecord(orderUuid: String, payResp: JSONObject, channel: String, orderType: String): Single<*>
}
