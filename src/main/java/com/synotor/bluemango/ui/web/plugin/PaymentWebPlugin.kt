/*
 * Connects a web page's checkout flow to native payment. JavaScript handlers registered on the
 * WVJBWebView open a channel-choice popup and send the chosen channel back to the page, which then
 * reports the created order through onOrderCreated. An order is paid either through payClient or,
 * for the ada_ali and ada_wx_lite channels, by opening a jump URL or a WeChat mini program, after
 * which onResume asks the page to refresh the order. Results from payClient arrive in onResult,
 * are reported to VipActivity when it is the host, and are forwarded to the page under a handler
 * named after paymentScene. Fields such as payChannel, orderUuid, paymentAmount and
 * needRefreshAdapayOrder carry state between these steps, so a channel must be chosen before the
 * order is created.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import app.web.controller.PaymentChoicePopup
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.dialog.QrCodeDialog
import com.synotor.bluemango.ui.vip.VipActivity
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.IntentUtil
import com.synotor.bluemango.util.PayClient
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import webpage.WebPage
import json.asJsonObjects
import org.json.JSONArray
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Serves as both the page's payment plugin and payClient's listener; one instance holds the state
 * of the payment in progress for one WebPage.
 */
class PaymentWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage), PayClient.PayListener {

    override val pluginType: WebPluginType = WebPluginType.PAYMENT

    /**
     * 付款场景，va vip
     */
    var paymentScene: String = "other"

    /**
     * Set only while an Alipay cycle-pay agreement opened by handleCyclePayAgreementApplyCreated
     * is outstanding; onNewIntent consumes and clears it, so unrelated later intents are ignored.
     */
    private var pendingCyclePayAgreement: Boolean = false
    /**
     * Last channel chosen in the popup, defaulting to "wx"; it picks the route in
     * startAdapayPayment and the label in handlePayResultOnView, and is volatile so writes are
     * visible to other threads.
     */
    @Volatile
    private var payChannel: String = "wx"

    /**
     * Replaced by each onOrderCreated call; onResume sends it back to the page in refreshOrder and
     * does nothing while it is null.
     */
    private var orderUuid: String? = null
    /**
     * True when the current payment goes through an ada_* channel; it makes onOrderCreated use the
     * adapay_payment route and makes the next onResume request one order refresh before resetting
     * to false.
     */
    private var needRefreshAdapayOrder = false
    private var productId = ""
    private var paymentAmount = ""  // 从 PayChannelList.price 获取的支付金额
    private var periodType = ""
    /**
     * Replaced by each order's order_type, falling back to "lesson", and echoed back in
     * refreshOrder.
     */
    private var orderType = "lesson"  // 订单类型：lesson（课程订单）

    /**
     * Obtained once per plugin for the hosting activity and released in onDestroy.
     */
    private val payClient = WeChatPayManager.INSTANCE.getPayClient(webPage.activity)


    init {
        // Registers this plugin so payment outcomes from payClient reach the listener overrides
        // below.
        payClient.setListener(this)
    }

    override fun trackEvent(
        orderUuid: String,
        purchaseTiming: String,
        channel: String
    ) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        payClient.onDestroy()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Clears any progress indicator still showing, such as the one from handleOrderCreated,
        // whenever the page resumes.
        webPage.activity.hideLoading()
        Logger.info("refresh adapay order = $needRefreshAdapayOrder, orderUuid = $orderUuid")
        // The flag is cleared before the call, so each ada payment triggers at most one
        // refreshOrder; for example, after choosing "ada_ali" and opening the jump URL, coming
        // back sends {order_uuid, order_type} once.
        if (needRefreshAdapayOrder) {
            needRefreshAdapayOrder = false
            orderUuid?.let {
                webPage.webView.callHandler("refreshOrder", JSONObject().apply {
                    put("order_uuid", it)
                    put("order_type", orderType)
                })
            }
        }
    }

    /**
     * 判断是否为 Adapay 支付渠道
     */
    private fun isAdapayChannel(payChannel: String): Boolean {
        // The literals match PAY_CHANNEL_ADAPAY_ALI and PAY_CHANNEL_ADAPAY_WX_LITE.
        return payChannel == "ada_ali" || payChannel == "ada_wx_lite"
    }

    override fun onResult(result: JSONObject): Int {
        webPage.activity.hideLoading()
        // The error code comes from the PayListener default implementation; below, 0 is treated as
        // success and -2 as cancel.
        val errCode = super<PayClient.PayListener>.onResult(result)
        handlePayResultOnView(errCode, result)
        // The QR code dialog appears only for other codes: success (0), cancel (-2) and
        // Int.MIN_VALUE are excluded, although handlePayResultOnView still reports Int.MIN_VALUE
        // as "failed".
        if (errCode != 0 && errCode != -2 && errCode != Int.MIN_VALUE) {
            QrCodeDialog.show(webPage.context, webPage.viewModel2.dataManager)
        }

        Logger.info("handlePayResultOnView, result = $result")
        // The handler follows the scene: "vip" gets vipBuyResult, "video" gets
        // balanceChargeResult, and anything else, including the default "other", gets payResult.
        if (paymentScene == "vip") {
            webPage.controller.webView.callHandler("vipBuyResult", result)
        } else if (paymentScene == "video") {
            webPage.controller.webView.callHandler("balanceChargeResult", result)
        } else {
            webPage.controller.webView.callHandler("payResult", result)
        }

        return errCode
    }


    override fun notifyEvent(purchaseTiming: String) {
        webPage.activity.hideLoading()
        // Only two timings act, and any other string just hides loading; a vip success shows a
        // toast, and a failure in any scene shows the QR code dialog.
        if (purchaseTiming == "purchase_success") {
            if (paymentScene == "vip") {
                webPage.activity.showToast(R.string.vip_purchase_no_orderID_title)
            } else if (paymentScene == "video") {
            }
        } else if (purchaseTiming == "purchase_failed") {
            QrCodeDialog.show(webPage.activity, webPage.viewModel2.dataManager)
        }

    }

    /**
     * 周期扣款签约完成后回到应用，将回跳地址通知给网页
     */
    override fun onNewIntent(intent: Intent) {
        // Intents that arrive without a pending agreement are ignored.
        if (pendingCyclePayAgreement) {
            val resultUri = intent.data?.toString()
            Logger.info(
                "PaymentWebPlugin handleNewIntent, pendingCyclePayAgreement = true, extras = $resultUri"
            )
            // Without a data URI the page is not notified, but the flag is still cleared below, so
            // a later intent cannot complete this agreement.
            resultUri?.let {
                webPage.activity.showProgress("")
                webPage.webView.callHandler("onCyclePayAgreementDone", JSONObject().apply {
                    put("return_url", it)
                })
            }
            pendingCyclePayAgreement = false
        }


    }

    /**
     * Each handler casts its payload to JSONObject, so a page sending any other payload type
     * causes a ClassCastException inside that handler.
     */
    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)

        webView.registerHandler("onOrderCreated") { data, _ ->
            handleOrderCreated(data as JSONObject)
        }
        webView.registerHandler("channelSelection") { data, _ ->
            handleChannelSelection(webView, data as JSONObject)
        }
        webView.registerHandler("adapayChannelSelection") { data, _ ->
            handleAdapayChannelSelection(webView, data as JSONObject)
        }
        webView.registerHandler("paymentChannelList") { data, _ ->
            handlePaymentChannelList(webView, data as JSONObject)
        }
        webView.registerHandler("onCyclePayAgreementApplyCreated") { data, _ ->
            handleCyclePayAgreementApplyCreated(data as JSONObject)
        }
        webView.registerHandler("gotoAlipayPaySetting") { data, _ ->
            handleGotoAlipayPaySetting(data as JSONObject)
        }
    }

    private fun handleOrderCreated(order: JSONObject) {
        val context = webPage.activity
        Logger.debug("PaymentWebPlugin onOrderCreated, order = $order, context = $context")
        context.showProgress("")
        // optString returns "" rather than null for a missing key, so orderUuid is non-null after
        // this line.
        orderUuid = order.optString("order_uuid")
        productId = order.optString("product_id")
        periodType = order.optString("period_type")
        orderType = order.optString("order_type", "lesson")
        Logger.debug("PaymentWebPlugin onOrderCreated, paymentAmount = $paymentAmount (from PayChannelList), orderType = $orderType")
        val adapayInfo = order.optJSONObject("adapay_payment")
        // The ada route applies only if the chosen channel set needRefreshAdapayOrder and the
        // order carries adapay_payment; for example, an "ali" choice goes to payClient even when
        // adapay_payment is present.
        if (needRefreshAdapayOrder && adapayInfo != null && orderUuid != null) {
            startAdapayPayment(adapayInfo)
        } else {
            payClient.onOrderCreate(order, orderType)
        }
    }

    private fun handleChannelSelection(webView: WVJBWebView, data: JSONObject) {
        val price = data.optString("price")
        val isSubscription = data.optBoolean("use_cycle_pay")
        // A use_cycle_pay request offers Alipay with WeChat marked unavailable; otherwise both
        // native channels are offered.
        val postionType = if (isSubscription) {
            PayChannelList.createAliOnlyChannels(price)
        } else {
            PayChannelList.createNativeChannels(price)
        }
        startPayment(postionType, webView, isSubscription)
    }

    private fun startPayment(
        postionType: PayChannelList,
        webView: WVJBWebView,
        isSubscription: Boolean
    ) {
        Logger.info("payment channel = $postionType, isSubscription = $isSubscription")
        // Both guards return silently: no popup is shown and the page is not told. A fromJson list
        // with no payment_channel_info array stops here.
        if (postionType.price.isEmpty()) {
            Logger.error("payment channel price is empty")
            return
        }
        if (postionType.payChannelInfos.isEmpty()) {
            Logger.error("payment channel list is empty")
            return
        }
        // 保存支付金额（从 PayChannelList 获取）
        paymentAmount = postionType.price
        Logger.info("PaymentWebPlugin payment amount saved from channel list: $paymentAmount")

        // The popup reports the chosen channel string through payListener; the dismiss callback's
        // flag says whether one was picked, so closing it without a choice cancels on the page
        // side.
        val choicePopup = PaymentChoicePopup(
            webPage.activity,
            postionType,
            payListener = { channel ->
                handleChannelSelected(isSubscription, webView, channel)
            },
        )
        choicePopup.setDismissCallback { selected ->
            handleChannelSelectionDismissed(webView, selected)
        }
        choicePopup.showWithDim()
    }

    /**
     * 处理 Adapay 支付渠道选择
     */
    private fun handleAdapayChannelSelection(webView: WVJBWebView, data: JSONObject) {
        // Set before the popup opens, but handleChannelSelected recomputes it from the channel
        // string the popup reports, so it stays true only if that string is an ada_* channel.
        needRefreshAdapayOrder = true
        val price = data.optString("price")
        val postionType = PayChannelList.createAdapayChannels(price)
        startPayment(postionType, webView, false)
    }

    private fun handlePaymentChannelList(webView: WVJBWebView, data: JSONObject) {
        val postionType = PayChannelList.fromJson(data)
        startPayment(postionType, webView, false)
    }

    private fun handleCyclePayAgreementApplyCreated(data: JSONObject) {
        webPage.activity.showProgress("")
        // Set before the external app is launched, so the intent that brings the user back is
        // recognised in onNewIntent.
        pendingCyclePayAgreement = true
        val alipayParams = data.optString("ali_pay_params")
        Logger.info("PaymentWebPlugin onCyclePayAgreementApplyCreated, data = $data")
        if (alipayParams.isNotEmpty()) {
            IntentUtil.openAlipaySubscribe(webPage.activity, alipayParams)
        } else {
            // Without agreement parameters, loading and the flag are rolled back and the base
            // class's openInBrowser is used instead.
            webPage.activity.hideLoading()
            pendingCyclePayAgreement = false
            openInBrowser()
            Logger.error("PaymentWebPlugin onCyclePayAgreementApplyCreated error: ali_pay_params is empty")
        }
    }

    private fun handleGotoAlipayPaySetting(data: JSONObject) {
        Logger.info("PaymentWebPlugin gotoAlipayPaySetting, data = $data")
        IntentUtil.openAlipayManager(webPage.activity)
    }

    private fun handleChannelSelectionDismissed(webView: WVJBWebView, selected: Boolean) {
        // Only a dismissal without a selection notifies the page; after a selection, the page
        // hears through the channel handlers instead.
        if (!selected) {
            webView.callHandler("channelSelectionCancelPayment", JSONObject())
            Logger.info("PaymentWebPlugin channelSelectionCancelPayment called - user cancelled payment channel selection")
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // WeChat responses from the shared subject are observed on the main thread and disposed by
        // AutoDispose at ON_DESTROY, the matching end for a subscription made in onCreate; this
        // plugin only logs them.
        SubjectHolder.weChatRespSubject
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        owner
                    )
                )
            )
            .subscribe(::onMiniProgramSuccess, ::onMiniProgramError)
    }

    private fun handleChannelSelected(
        isSubscription: Boolean,
        webView: WVJBWebView,
        channel: String
    ) {
        payChannel = channel
        // Overwrites any flag set by handleAdapayChannelSelection: "ada_wx_lite" gives true and
        // "wx" gives false.
        needRefreshAdapayOrder = isAdapayChannel(payChannel)
        // Only a subscription choice of plain "ali" records the pending VIP page; outside
        // VipActivity, the entry and the key stay empty strings.
        if (isSubscription && payChannel == PayChannelInfo.PAY_CHANNEL_ALI) {
            val context = webPage.activity
            var pageEntry = ""
            var pageManualKey = ""
            if (context is VipActivity) {
                pageEntry = context.promoteText
                pageManualKey = "VIP 购买页"
            }
            
            // 预标记订单为待支付状态
            webPage.viewModel2.dataManager.setVipPendingPage(
                pageEntry,
                pageManualKey,
                System.currentTimeMillis()
            )
            Logger.info("PaymentWebPlugin VIP subscription order pending marked: pageEntry = $pageEntry, pageManualKey = $pageManualKey, timestamp = ${System.currentTimeMillis()}")
        }

        // The page receives only the channel; the order details used later come from
        // onOrderCreated.
        val json = JSONObject().apply {
            put("channel", payChannel)
        }
        Logger.info("payment channel json = $json, needRefreshAdapayOrder = $needRefreshAdapayOrder")

        // 根据 paymentScene 调用相应的 handler
        when (paymentScene) {
            "vip" -> webView.callHandler("vipBuyWithChannel", json)
            "video" -> webView.callHandler("balanceChargeWithChannel", json)
            else -> webView.callHandler("payWithChannel", json)
        }
    }

    private fun startAdapayPayment(adapayInfo: JSONObject) {
        // Copied to a local only for logging; the route is chosen by payChannel, not by anything
        // in adapayInfo.
        val orderUuid = this.orderUuid
        Logger.info(
            "payment adapay order created, orderUuid = $orderUuid, adapayInfo = $adapayInfo"
        )
        // Exactly "ada_wx_lite" launches the mini program from wx_lite_user_name and wx_lite_path;
        // every other channel, including "ada_ali", opens ali_jump_url with ACTION_VIEW.
        if (payChannel == PayChannelInfo.PAY_CHANNEL_ADAPAY_WX_LITE) {
            val userName = adapayInfo.optString("wx_lite_user_name")
            val path = adapayInfo.optString("wx_lite_path")
            launchWeChatMiniProgram(path, userName)
        } else {
            val url = adapayInfo.optString("ali_jump_url")
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                webPage.activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                webPage.activity.hideLoading()
                
                // 检查是否是支付宝未安装的特定错误
                if (e is ActivityNotFoundException) {
                    webPage.activity.showToast(R.string.alipay_not_installed)
                    
                    // 回调 paymentAppUnavailable handler
                    webPage.webView.callHandler(
                        "paymentAppUnavailable",
                        JSONObject()
                    )
                    
                    Logger.info("PaymentWebPlugin paymentAppUnavailable called - Alipay not installed")
                } else {
                    webPage.activity.showToast(R.string.purchase_failed_description)
                }
            }
        }
    }

    private fun onMiniProgramSuccess(intent: Intent) {
        // Only logs the key; the order itself is refreshed through onResume.
        val key = intent.extras?.getString("pay_mini_program_key")
        Logger.info("payment mini program success = $key")
    }

    private fun onMiniProgramError(throwable: Throwable) {
        Logger.error("payment mini program error = $throwable")
    }

    private fun launchWeChatMiniProgram(path: String, userName: String) {
        val wxApi = WeChatPayManager.INSTANCE.wxApi
        // When WeChat is missing, the page gets paymentAppUnavailable and no request is built, the
        // same signal startAdapayPayment sends when no app handles the jump URL.
        if (!wxApi.isWXAppInstalled) {
            webPage.activity.showToast(R.string.wechat_not_installed)
            webPage.activity.hideLoading()
            webPage.webView.callHandler(
                "paymentAppUnavailable",
                JSONObject()
            )
            Logger.info("PaymentWebPlugin paymentAppUnavailable called - WeChat not installed")
            return
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        // Targets the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // The bundle is filled only so the request can be logged; sendReq takes the request object
        // itself.
        val bundle = bundleOf()
        req.toBundle(bundle)
        Logger.debug("payment miniprogram req = $bundle")
        wxApi.sendReq(req)
    }

    /**
     * 在 VIP 页面上报支付结果
     * */
    private fun handlePayResultOnView(errCode: Int, errMsg: JSONObject) {
        // For example, -2 gives "canceled", 0 gives "succeed", and 1 or Int.MIN_VALUE give
        // "failed".
        val purchaseReselt = when (errCode) {
            -2 -> "canceled"
            0 -> "succeed"
            else -> "failed"
        }
        // Only plain "ali" and "wx" get a label; ada_* channels report an empty paymentVia while
        // the raw payChannel is still passed.
        val paymentVia = when (payChannel) {
            PayChannelInfo.PAY_CHANNEL_ALI -> "支付宝支付"
            PayChannelInfo.PAY_CHANNEL_WX -> "微信支付"
            else -> ""
        }
        val failReason = errMsg.optString("errMsg")
        val context = webPage.activity
        // Reporting happens only when the host is VipActivity; other hosts just log a warning.
        if (context is VipActivity) {
            context.reportOrderResult(
                productId,
                purchaseReselt,
                failReason,
                paymentVia,
                payChannel,
                paymentAmount,
                periodType
            )
        } else {
            Logger.warn("PaymentWebPlugin handlePayResultOnView, context is not VipActivity, is $context")
        }
    }


    /**
     * Holds the price plus the channels offered in the popup; each factory here builds two
     * entries, while fromJson may produce none.
     */
    data class PayChannelList(
        val price: String, val payChannelInfos: List<PayChannelInfo>
    ) {
        /**
         * Picks the first available default, then the first available entry, then the last entry
         * even if it is unavailable. For createAliOnlyChannels, WeChat is the default but
         * unavailable, so Alipay is returned. An empty list makes last() throw
         * NoSuchElementException.
         */
        fun selectDefaultChannel(): PayChannelInfo {
            return payChannelInfos.firstOrNull { !it.isUnavailable && it.isDefaultSelected }
                ?: payChannelInfos.firstOrNull { !it.isUnavailable }
                ?: payChannelInfos.last()
        }

        companion object {
            fun fromJson(jsonObj: JSONObject): PayChannelList {
                val price = jsonObj.optString("price")
                val payChannelInfos = mutableListOf<PayChannelInfo>()
                // A missing or non-array payment_channel_info gives an empty list rather than an
                // error.
                for (item in (jsonObj.optJSONArray("payment_channel_info") ?: JSONArray()).asJsonObjects()) {
                    payChannelInfos.add(PayChannelInfo.fromJson(item))
                }
                return PayChannelList(price, payChannelInfos)
            }

            /**
             * Alipay is preselected and both entries are native, so resolveChannel returns "ali"
             * or "wx" unchanged.
             */
            fun createNativeChannels(price: String): PayChannelList {
                return PayChannelList(
                    price = price,
                    payChannelInfos = listOf(
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_ALI,
                            isDefaultSelected = true,
                            PayChannelInfo.PAYMENT_TYPE_NATIVE
                        ),
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_WX,
                            isDefaultSelected = false,
                            PayChannelInfo.PAYMENT_TYPE_NATIVE
                        )
                    )
                )
            }

            /**
             * WeChat is listed but typed unavailable, so selectDefaultChannel skips it and
             * resolveChannel maps it to "unavailable".
             */
            fun createAliOnlyChannels(price: String): PayChannelList {
                return PayChannelList(
                    price = price,
                    payChannelInfos = listOf(
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_ALI,
                            isDefaultSelected = true,
                            type = PayChannelInfo.PAYMENT_TYPE_NATIVE
                        ),
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_WX,
                            isDefaultSelected = true,
                            type = PayChannelInfo.PAYMENT_TYPE_UNAVAILABLE
                        )
                    )
                )
            }


            // 创建 Adapay 支付渠道列表
            fun createAdapayChannels(price: String): PayChannelList {
                // Both entries are typed adapay, so resolveChannel turns "ali" into "ada_ali" and
                // "wx" into "ada_wx_lite".
                return PayChannelList(
                    price = price,
                    payChannelInfos = listOf(
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_ALI,
                            isDefaultSelected = true,
                            type = PayChannelInfo.PAYMENT_TYPE_ADAPAY
                        ),
                        PayChannelInfo(
                            PayChannelInfo.PAY_CHANNEL_WX,
                            isDefaultSelected = false,
                            type = PayChannelInfo.PAYMENT_TYPE_ADAPAY
                        )
                    )
                )
            }

        }
    }

    /**
     * channel and type are private; callers read them through the derived flags and
     * resolveChannel.
     */
    data class PayChannelInfo(
        private val channel: String,
        val isDefaultSelected: Boolean,
        private val type: String
    ) {
        val isAliPay: Boolean
            get() {
                return channel == PAY_CHANNEL_ALI
            }

        val isWeChat: Boolean
            get() {
                return channel == PAY_CHANNEL_WX
            }

        val isUnavailable: Boolean
            get() {
                // Matches PAYMENT_TYPE_UNAVAILABLE by value.
                return type == "unavailable"
            }

        // 智能推断最终使用的渠道
        fun resolveChannel(): String {
            // An empty type, which fromJson produces when the JSON has no type key, keeps the raw
            // channel.
            if (type.isEmpty()) return channel // 兜底逻辑：直接使用原始渠道

            // For example, type "adapay" with channel "wx" gives "ada_wx_lite", an unknown channel
            // under adapay falls back to "ada_ali", and any other non-empty unknown type gives
            // "unavailable".
            return when (type) {
                PAYMENT_TYPE_NATIVE -> channel

                PAYMENT_TYPE_ADAPAY -> when (channel) {
                    PAY_CHANNEL_ALI -> PAY_CHANNEL_ADAPAY_ALI
                    PAY_CHANNEL_WX -> PAY_CHANNEL_ADAPAY_WX_LITE
                    else -> PAY_CHANNEL_ADAPAY_ALI
                }

                else -> "unavailable"
            }
        }

        companion object {
            // 原始支付渠道
            const val PAY_CHANNEL_ALI = "ali"
            const val PAY_CHANNEL_WX = "wx"

            // Adapay 实际渠道
            const val PAY_CHANNEL_ADAPAY_ALI = "ada_ali"
            const val PAY_CHANNEL_ADAPAY_WX_LITE = "ada_wx_lite"

            // 支付类型
            const val PAYMENT_TYPE_NATIVE = "native"
            const val PAYMENT_TYPE_ADAPAY = "adapay"
            const val PAYMENT_TYPE_UNAVAILABLE = "unavailable"

            /**
             * Missing keys become "" or false, so such an entry resolves to its raw channel and is
             * never unavailable.
             */
            fun fromJson(jsonObj: JSONObject): PayChannelInfo {
                return PayChannelInfo(
                    channel = jsonObj.optString("channel"),
                    isDefaultSelected = jsonObj.optBoolean("is_default_selected"),
                    type = jsonObj.optString("type")
                )
            }
        }
    }

    companion object {
    }
}
