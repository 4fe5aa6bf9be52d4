/*
 * Passes paging and payment-record requests straight to DataApi; the Singles and their result
 * types are whatever DataApi returns, with no mapping or caching here.
 */
package account

import app.account.OrderRepository
import com.synotor.bluemango.data.network.DataApi
import io.reactivex.Single
import org.json.JSONObject

class OrderRepositoryImpl(private val apiHelper: DataApi) : OrderRepository {
    override fun fetchPageList(page: Int, authCode: String, userUuid: String): Single<*> =
        apiHelper.fetchPageList(page, authCode, userUuid)

    override fun uploadRecord(orderUuid: String, payResp: JSONObject, channel: String, orderType: String): Single<*> =
        apiHelper.uploadRecord(orderUuid, payResp, channel, orderType)
}
