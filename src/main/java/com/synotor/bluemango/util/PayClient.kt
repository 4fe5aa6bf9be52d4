/*
 * Drives a single payment for one activity through either the Alipay or the WeChat SDK.
 * onOrderCreate stores the order id, type and start time. For Alipay it runs the blocking PayTask
 * on a background thread and posts the result to a main-thread Handler; for WeChat it hands
 * parameters to WeChatPayManager, and results come back through the shared companion
 * PublishSubject that each instance subscribes to in init. Both paths meet in handlePaymentResult,
 * which maps SDK codes to a PaymentStatus, gives the listener a JSON that always carries errCode,
 * tracks an event, then uploads the raw SDK result. orderStatus marks an unanswered order so that
 * onDestroy can close it; setListener must come before onOrderCreate, or the order_created event
 * is dropped.
 */
package com.synotor.bluemango.util

import app.account.OrderRepository
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.data.AppRepository
import com.alipay.sdk.app.PayTask
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.network.model.OrderStatus.AliCreated
import com.synotor.bluemango.data.network.model.OrderStatus.Clean
import com.synotor.bluemango.data.network.model.OrderStatus.WxCreated
import com.synotor.bluemango.ui.base.BaseActivity
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import payment.PayResultMap
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class PayClient(val activity: BaseActivity) {

    interface PayListener {
        /**
         * Every JSON built in this class puts errCode, so when called from here this returns a
         * real code. Int.MIN_VALUE is returned only for input without the key.
         */
        fun onResult(result: JSONObject): Int {
            if (result.has("errCode")) {
                val errCode = result.optInt("errCode")
                return errCode
            } else {
                Timber.i("pay client result no error code key.")
                return Int.MIN_VALUE
            }
        }
        fun notifyEvent(s: String)
        fun trackEvent(orderId: String, eventName: String, channel: String)
    }

    enum class PaymentStatus {
        SUCCESS,
        FAILED,
        CANCELLED,
        UNKNOWN
    }

    data class PaymentResult(
        val status: PaymentStatus,
        val source: String,
        val confidence: Int,
        val errorCode: String? = null,
        val errorMessage: String? = null
    )

    /**
     * Empty until onOrderCreate. While it is empty, WeChat results are ignored and nothing is
     * synced to the server.
     */
    private var orderId: String = ""
    private var orderType: String = "lesson"
    private var listener: PayListener? = null
    /**
     * Start time in epoch milliseconds; closeOrder subtracts it to get op_time.
     */
    private var orderCreatedAt: Long = 0L

    private val disposables = CompositeDisposable()

    /**
     * Lazy, so the application component is looked up only when closeOrder first needs it.
     */
    private val userService: AppRepository by lazy { createUserService() }
    private val orderRepository: OrderRepository by lazy { createOrderRepository() }

    private fun createUserService(): AppRepository {
        return MainApplication.getInstance().component.appRepository
    }

    private fun createOrderRepository(): OrderRepository {
        return MainApplication.getInstance().component.orderRepository
    }

    /**
     * Clean means no order is waiting for an answer. onOrderCreate sets AliCreated or WxCreated,
     * and both handlePaymentResult and closeOrder reset it, so onDestroy only closes orders the
     * SDK never answered.
     */
    private var orderStatus = Clean

    /**
     * Bound to the main looper so that the Alipay result, produced on a worker thread, is handled
     * on the UI thread.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            activity.hideLoading()
            if (msg.what == ALI_ORDER) {
                // msg.obj is the map returned by payV2, which runAliPay puts in the message.
                val result = msg.obj as Map<String, String>
                val payResult = PayResultMap(result)
                val resultInfo = payResult.result
                val pay_status = payResult.resultStatus
                Timber.i("pay status = $payResult")
                try {
                    // Only resultStatus and result are copied, so parseAliResult reads memo as an
                    // empty string on this path.
                    val jsonObject = JSONObject()
                    jsonObject.put("resultStatus", pay_status)
                    jsonObject.put("result", resultInfo)
                    checkAliOrder(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    init {
        // subject lives in the companion, so every live PayClient receives every WeChat result.
        // doFinally hides the loading view when the stream ends, fails or is disposed.
        val wxOrderDisposable = subject.doFinally(this::releaseActivity)
            .subscribe(this::handleWxOrderSuccess) { throwable: Throwable ->
                Timber.e("wx pay error = $throwable")
            }
        disposables.add(wxOrderDisposable)
    }

    private fun releaseActivity() {
        activity.hideLoading()
    }

    private fun handleWxOrderSuccess(jsonObject: JSONObject) {
        checkWxOrder(jsonObject)
    }

    private fun checkAliOrder(data: JSONObject) {
        Timber.i("checkAliOrder SDK result = $data, orderId = $orderId")
        handlePaymentResult(data, PAY_CHANNEL_ALI)
        // 同步订单状态到服务端
        syncOrderStatus(data, PAY_CHANNEL_ALI)
    }

    private fun checkWxOrder(data: JSONObject) {
        Timber.i("checkWxOrder SDK result = $data, orderId = $orderId")

        // Guards against a WeChat result reaching an instance that has not created an order.
        if (TextUtils.isEmpty(orderId)) {
            return
        }

        handlePaymentResult(data, PAY_CHANNEL_WX)
        // 同步订单状态到服务端
        syncOrderStatus(data, PAY_CHANNEL_WX)
    }

    companion object {

        private const val PAY_CHANNEL_ALI = "ali"
        private const val PAY_CHANNEL_WX = "wx"

        /** 支付宝结果消息 */
        private const val ALI_ORDER = 1

        /**
         * One stream shared by every instance; getSubject lets code outside this class push WeChat
         * SDK results into it.
         */
        private var subject: PublishSubject<JSONObject> = PublishSubject.create()

        fun getSubject(): PublishSubject<JSONObject> {
            return subject
        }

        /** 阿里支付结果码 */
        private const val RESULT_SUCCESS = "9000"      // 支付成功
        private const val RESULT_CANCELLED = "6001"    // 订单支付取消
        private const val RESULT_PROCESSING = "8000"   // 正在处理中
        private const val RESULT_FAILED = "4000"       // 订单支付失败
        private const val RESULT_NETWORK_ERROR = "6002" // 网络连接出错

        /** 微信支付错误码 */
        private const val WX_ERR_USER_CANCEL = "-2"   // 用户取消
        private const val WX_ERR_COMMON = "-1"        // 一般错误
    }

    /**
     * 统一的支付结果处理
     */
    private fun handlePaymentResult(sdkResult: JSONObject, channel: String) {
        // Resetting to Clean here stops onDestroy from closing an order the SDK has already
        // answered.
        activity.hideLoading()
        orderStatus = Clean

        Timber.i("Handle payment result from SDK: $sdkResult, channel: $channel")

        val paymentResult: PaymentResult = parseSdkResult(sdkResult, channel)

        // Only SUCCESS sends notifyEvent. UNKNOWN is tracked under the same name as FAILED,
        // purchase_failed.
        when (paymentResult.status) {
            PaymentStatus.SUCCESS -> {
                Timber.i("Payment SUCCESS detected from SDK")
                val result = buildSuccessResult(sdkResult)
                listener?.onResult(result)
                listener?.trackEvent(orderId, "purchase_success", channel)
                listener?.notifyEvent("purchase_success")
            }
            PaymentStatus.CANCELLED -> {
                Timber.i("Payment CANCELLED detected from SDK")
                val result = buildCancelledResult(paymentResult, sdkResult)
                listener?.onResult(result)
                listener?.trackEvent(orderId, "purchase_cancelled", channel)
            }
            PaymentStatus.FAILED -> {
                Timber.i("Payment FAILED detected from SDK")
                val result = buildFailedResult(paymentResult)
                listener?.onResult(result)
                listener?.trackEvent(orderId, "purchase_failed", channel)
            }
            PaymentStatus.UNKNOWN -> {
                Timber.w("Payment status UNKNOWN from SDK, treating as FAILED")
                val result = buildUnknownResult(paymentResult)
                listener?.onResult(result)
                listener?.trackEvent(orderId, "purchase_failed", channel)
            }
        }
    }

    /**
     * 解析 SDK 回调结果
     */
    private fun parseSdkResult(sdkResult: JSONObject, channel: String): PaymentResult {
        return when {
            channel == PAY_CHANNEL_WX -> parseWxResult(sdkResult)
            channel == PAY_CHANNEL_ALI -> parseAliResult(sdkResult)
            else -> PaymentResult(PaymentStatus.UNKNOWN, "SDK", 0)
        }
    }

    /**
     * 解析阿里支付结果
     */
    private fun parseAliResult(result: JSONObject): PaymentResult {
        // A missing resultStatus becomes an empty string and falls to the else branch. For
        // example, 8000 gives UNKNOWN with confidence 40, so the listener gets errCode -3 and the
        // status-unknown message.
        val resultStatus = result.optString("resultStatus", "")
        val memo = result.optString("memo", "")

        return when (resultStatus) {
            RESULT_SUCCESS -> PaymentResult(PaymentStatus.SUCCESS, "SDK", 95)
            RESULT_CANCELLED -> PaymentResult(PaymentStatus.CANCELLED, "SDK", 95, resultStatus, "用户中途取消")
            RESULT_PROCESSING -> PaymentResult(PaymentStatus.UNKNOWN, "SDK", 40, resultStatus, "正在处理中")
            RESULT_FAILED -> PaymentResult(PaymentStatus.FAILED, "SDK", 90, resultStatus, memo)
            RESULT_NETWORK_ERROR -> PaymentResult(PaymentStatus.FAILED, "SDK", 85, resultStatus, "网络连接出错")
            else -> PaymentResult(PaymentStatus.UNKNOWN, "SDK", 30, resultStatus, memo)
        }
    }

    /**
     * 解析微信支付结果
     */
    private fun parseWxResult(result: JSONObject): PaymentResult {
        // optString turns a numeric errCode into text, so both 0 and "0" match the success branch.
        // A missing key gives an empty string, which is UNKNOWN.
        val errCode = result.optString("errCode", "")
        val errStr = result.optString("errStr", "")

        return when (errCode) {
            "0" -> PaymentResult(PaymentStatus.SUCCESS, "SDK", 95)  // 成功
            WX_ERR_USER_CANCEL -> PaymentResult(PaymentStatus.CANCELLED, "SDK", 95, errCode, "用户取消支付")  // 用户取消
            WX_ERR_COMMON -> PaymentResult(PaymentStatus.FAILED, "SDK", 90, errCode, errStr)  // 一般错误
            else -> PaymentResult(PaymentStatus.UNKNOWN, "SDK", 30, errCode, errStr)
        }
    }

    /**
     * 同步订单状态到服务端
     */
    private fun syncOrderStatus(sdkResult: JSONObject, channel: String) {
        if (TextUtils.isEmpty(orderId)) return

        // Sends the raw SDK result, not the listener JSON. Failures are only logged and never
        // retried, and the disposable is kept so it can be disposed with the others.
        val disposable = orderRepository.uploadRecord(orderId, sdkResult, channel, orderType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // 同步成功
                    Timber.i("Order status synced to server successfully")
                },
                { throwable ->
                    // 同步失败
                    Timber.e("Failed to sync order status to server: %s", throwable.localizedMessage)
                }
            )
        disposables.add(disposable)
    }

    /**
     * 构建成功支付回调 JSON
     */
    private fun buildSuccessResult(sdkResult: JSONObject): JSONObject {
        // All SDK keys are copied first, so the final errCode 0 replaces any SDK value. A WeChat
        // result {"errCode":"0"} therefore reaches the listener as the number 0.
        return JSONObject().apply {
            sdkResult.keys().forEach { key ->
                put(key, sdkResult.get(key))
            }
            put("errCode", 0)
        }
    }

    /**
     * 构建取消支付回调 JSON
     */
    private fun buildCancelledResult(paymentResult: PaymentResult, sdkResult: JSONObject): JSONObject {
        return JSONObject().apply {
            sdkResult.keys().forEach { key ->
                put(key, sdkResult.get(key))
            }
            // Alipay 6001 and WeChat -2 both become -2, so the listener sees one cancel code for
            // either channel.
            put("errCode", if (sdkResult.optString("errCode") == WX_ERR_USER_CANCEL ||
                sdkResult.optString("resultStatus") == RESULT_CANCELLED) -2 else -3)
            put("errMsg", paymentResult.errorMessage ?: "用户取消支付")
        }
    }

    /**
     * 构建失败支付回调 JSON
     */
    private fun buildFailedResult(paymentResult: PaymentResult): JSONObject {
        return JSONObject().apply {
            // Unlike success and cancel, no raw SDK fields are copied here, only errCode -3 and a
            // message.
            put("errCode", -3)
            put("errMsg", paymentResult.errorMessage ?: activity.getString(R.string.vip_purchase_order_confirm_error))
        }
    }

    /**
     * 构建未知状态支付回调 JSON
     */
    private fun buildUnknownResult(paymentResult: PaymentResult): JSONObject {
        return JSONObject().apply {
            // Uses the same -3 as a failure, so a listener can tell unknown apart from failed only
            // by errMsg.
            put("errCode", -3)
            put("errMsg", "支付状态未知，请稍后查看订单详情")
        }
    }

    /**
     * Any channel other than ali is handled as WeChat.
     */
    fun onOrderCreate(dataJson: JSONObject, orderType: String) {
        Timber.i("onOrderCreate: $dataJson, orderType: $orderType")
        orderCreatedAt = System.currentTimeMillis()
        orderId = dataJson.optString("order_uuid")
        this.orderType = orderType
        val channel = dataJson.optString("channel")
        if (channel == PAY_CHANNEL_ALI) {
            listener?.trackEvent(orderId, "order_created", channel)
            orderStatus = AliCreated
            // payV2 blocks until the user finishes, so it runs on its own thread, and runAliPay
            // posts the result back through the handler.
            Thread { runAliPay(dataJson) }.start()
        } else {
            listener?.trackEvent(orderId, "order_created", channel)
            orderStatus = WxCreated
            // If wx_pay_params is missing, the method returns with the status already WxCreated,
            // so the order stays open until onDestroy closes it.
            val wxData = dataJson.optJSONObject("wx_pay_params") ?: return
            // The cancel callback only reports purchase_failed and leaves orderStatus unchanged.
            WeChatPayManager.INSTANCE.payByWx(activity, wxData) { this.notifyWxPayCancelled() }
        }
    }

    private fun runAliPay(dataJson: JSONObject) {
        val aliPayParam = dataJson.optString("ali_pay_params")
        val aliPay = PayTask(activity)
        val result = aliPay.payV2(aliPayParam, true)

        val msg = handler.obtainMessage()
        // 1 equals ALI_ORDER, the only what value the handler acts on.
        msg.what = 1
        msg.obj = result
        handler.sendMessage(msg)
    }

    fun onDestroy() {
        // Drops any queued Alipay result so it is not handled after the activity is gone, then
        // closes the order if it is still unanswered.
        handler.removeCallbacksAndMessages(null)
        when (orderStatus) {
            AliCreated -> {
                closeOrder(null)
                listener?.trackEvent(orderId, "purchase_cancelled", PAY_CHANNEL_ALI)
            }
            WxCreated -> {
                closeOrder(null)
                listener?.trackEvent(orderId, "purchase_cancelled", PAY_CHANNEL_WX)
            }
            else -> {
                Timber.i("PayClient onDestroy with status = $orderStatus")
            }
        }
    }

    /**
     * Records the closure as a local purchase event through userService and clears orderStatus.
     */
    fun closeOrder(result: JSONObject?) {
        val event = Event().apply {
            eventId = "purchase"
        }

        val json = JSONObject()
        json.put("status", "closed")
        json.put("order_uuid", orderId)
        // Milliseconds from creation to closure: created at 1000 and closed at 4000 gives 3000.
        // Before any onOrderCreate, orderCreatedAt is 0, so this is the current epoch time.
        json.put("op_time", System.currentTimeMillis() - orderCreatedAt)

        Timber.d("purchase closed：data = $json")
        event.data = json.toString()

        event.userId = userService.getUserId()

        event.ctime = DateUtils.formatUtc(Date())
        userService.saveEvent(event)
        orderStatus = Clean
    }

    private fun notifyWxPayCancelled() {
        listener?.notifyEvent("purchase_failed")
    }

    fun setListener(listener: PayListener?) {
        this.listener = listener
    }

    fun interface Callback {
        fun run()
    }
}
