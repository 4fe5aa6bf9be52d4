/*
 * Drives the payment handlers of the purchase and VIP pages through BridgedPage. A test creates an
 * order on the server with order, hands it to the page with onOrderCreated, and waits for the
 * page's payResult or vipBuyResult. payRecords and the backend's orderStatus then check what
 * reached the server. WeChat answers are delivered through the SDK's channel to
 * WXPayEntryActivity, and push results are fed to PushMessageReceiver. Results that come back off
 * the main looper are polled with await.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.vip.BlueMangoVipActivity
import com.synotor.bluemango.ui.vip.PurchaseActivity
import com.synotor.bluemango.ui.vip.VipActivity
import com.synotor.bluemango.data.db.model.Event
import org.junit.Assert.assertTrue
import com.synotor.bluemango.ui.web.BridgedPage
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import cn.jpush.android.api.CustomMessage
import com.bytedance.applog.AppLog
import com.synotor.bluemango.push.PushMessageReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentWebPluginTest {
    private val web = BridgedPage()

    /** The order the page creates on the server before it hands it to the app. */
    private fun order(channel: String): String =
        JSONObject(web.http("POST", "/api/v1/orders", "{\"product_uuid\":\"vip-month\",\"channel\":\"$channel\"}")).let {
            (it.optJSONObject("data") ?: it).getString("order_uuid")
        }

    /**
     * Lists the user's orders and returns pay_records of the one with this uuid; first throws if
     * that order is missing.
     */
    private fun payRecords(uuid: String): Int {
        val orders = JSONObject(web.http("GET", "/api/v1/orders")).let { it.optJSONObject("data") ?: it }.getJSONArray("orders")
        return (0 until orders.length()).map { orders.getJSONObject(it) }.first { it.getString("order_uuid") == uuid }.getInt("pay_records")
    }

    /**
     * The online_store purchase type picks PurchaseActivity's shop page.
     */
    private fun onlineShop() = web.open(PurchaseActivity::class.java, Intent().putExtra("purchase_type", "online_store"))

    /** An Alipay order comes back unpaid (cancelled) to the page, and what Alipay said reaches the server; the order stays unpaid. */
    @Test
    fun alipayOrderComesBackUnpaid() {
        val page = onlineShop()
        val uuid = order("ali")
        // Handing the order to Alipay ends unpaid: the page's payResult carries errCode -2.
        web.call(page, "onOrderCreated", "{\"order_uuid\":\"$uuid\",\"channel\":\"ali\",\"ali_pay_params\":\"app_id=1&biz=x\"}")
        // Polls until the last message sent to the page is payResult, since other messages may be
        // the latest for a while.
        val result = web.await { web.sent(page.mWebView)?.takeIf { it.optString("handlerName") == "payResult" } }
        assertEquals(-2, result.getJSONObject("data").getInt("errCode"))
        // Waits until the server has at least one pay record for the order, then checks that there
        // is exactly one.
        assertEquals(1, web.await { payRecords(uuid).takeIf { it > 0 } })
        assertEquals("unpaid", web.backend.orderStatus(uuid))
    }

    /** With WeChat absent a WeChat order says so; a PayResp WeChat delivers to WXPayEntryActivity reaches the page's payResult. */
    @Test
    fun wechatOrder() {
        val page = onlineShop()
        val uuid = order("wx")
        // WeChat is not installed in this test, so the handler shows the version-not-supported
        // toast instead of paying.
        web.call(page, "onOrderCreated", "{\"order_uuid\":\"$uuid\",\"channel\":\"wx\",\"wx_pay_params\":{\"appid\":\"a\"}}")
        assertEquals(page.getString(R.string.pay_wx_version_not_support), ShadowToast.getTextOfLatestToast())
        val resp = PayResp().apply { errCode = 0; prepayId = "p1" }
        // resp::toBundle writes the PayResp fields into the bundle that fromWeChat sends.
        web.fromWeChat(WXPayEntryActivity::class.java, resp::toBundle)
        val result = web.await { web.sent(page.mWebView)?.takeIf { it.optString("handlerName") == "payResult" } }
        assertEquals(0, result.getJSONObject("data").getInt("errCode"))
        assertEquals(1, web.await { payRecords(uuid).takeIf { it > 0 } })
    }

    /** The VIP centre and the purchase pages load the URLs their code builds. */
    @Test
    fun vipAndPurchasePagesOpenTheirUrls() {
        val vip = web.open(BlueMangoVipActivity::class.java, Intent())
        // The expected url comes from ServerUrls for this activity, so the test follows whatever
        // that code builds.
        assertEquals(ServerUrls.getRechargeUrl(vip), shadowOf(vip.mWebView).lastLoadedUrl)
        val video = web.open(PurchaseActivity::class.java, Intent().putExtra("purchase_type", "video"))
        assertEquals(web.backend.baseUrl() + "/api/v1/video_chat/account?platform=android&is_pad=0", shadowOf(video.mWebView).lastLoadedUrl)
    }

    /** The VIP page opens /vip3 and an Alipay VIP order comes back unpaid as vipBuyResult. */
    @Test
    fun vipOrderComesBackUnpaid() {
        val vip = web.open(VipActivity::class.java, Intent())
        assertEquals(web.backend.baseUrl() + "/api/v1/vip3?platform=android&minor=2", shadowOf(vip.mWebView).lastLoadedUrl)
        val uuid = order("ali")
        web.call(vip, "onOrderCreated", "{\"order_uuid\":\"$uuid\",\"channel\":\"ali\",\"ali_pay_params\":\"app_id=1\"}")
        val result = web.await { web.sent(vip.mWebView)?.takeIf { it.optString("handlerName") == "vipBuyResult" } }
        assertEquals(-2, result.getJSONObject("data").getInt("errCode"))
        assertEquals("unpaid", web.backend.orderStatus(uuid))
    }

    /** A WeChat order the page closes on before any answer is kept as a closed purchase event. */
    @Test
    fun orderClosedWithThePage() {
        // The controller is kept so the test can take the activity through pause, stop and destroy
        // itself.
        val controller = Robolectric.buildActivity(PurchaseActivity::class.java,
            Intent(web.app, PurchaseActivity::class.java).putExtra("purchase_type", "online_store")).setup()
        web.load(controller.get())
        val uuid = order("wx")
        web.call(controller.get(), "onOrderCreated", "{\"order_uuid\":\"$uuid\",\"channel\":\"wx\",\"wx_pay_params\":{}}")
        // Destroying the page with the WeChat order still open must leave a purchase Event in
        // Realm with status closed and this order's uuid.
        controller.pause().stop().destroy()
        val events = web.app.component.appRepository.getRealm().where(Event::class.java).equalTo("eventId", "purchase").findAll()
        assertTrue(events.any { JSONObject(it.data ?: "{}").let { d -> d.getString("status") == "closed" && d.getString("order_uuid") == uuid } })
    }

    /**
     * A VIP subscription: the Alipay-only popup marks the order pending, the agreement opens in Alipay
     * and its return reaches the page; the pushed order result is then reported once, as failed.
     */
    @Test
    fun vipSubscription() {
        val controller = Robolectric.buildActivity(VipActivity::class.java, Intent(web.app, VipActivity::class.java)).setup()
        val vip = controller.get()
        web.load(vip)
        // use_cycle_pay true opens the Alipay-only popup, and its go-pay button then sends
        // vipBuyWithChannel to the page.
        web.call(vip, "channelSelection", "{\"price\":\"198.00\",\"use_cycle_pay\":true}")
        shadowOf(web.app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tvGoPayIt)!!.performClick()
        web.idle()
        assertEquals("vipBuyWithChannel", web.sent(vip.mWebView)!!.getString("handlerName"))
        web.call(vip, "onCyclePayAgreementApplyCreated", "{\"ali_pay_params\":\"sign%3D1\"}")
        // The agreement opens as an alipays deep link that the app starts.
        assertTrue(web.started()!!.dataString!!.startsWith("alipays://platformapi/startapp"))
        // newIntent delivers the return url to the running activity, which passes it to the page
        // as return_url.
        controller.newIntent(Intent().setData(android.net.Uri.parse("bluemango://agreement?done=1")))
        web.idle()
        assertEquals("bluemango://agreement?done=1", web.sent(vip.mWebView)!!.getJSONObject("data").getString("return_url"))
        // Counts AppLog events before the pushes so that only new ones are checked.
        val reported = AppLog.events.size
        val push = "{\"version\":1,\"ctype\":\"VIP_SUBSCRIPTION_ORDER_RESULT\",\"msg_content\":{\"product_key\":\"vip-year\",\"event_status\":\"closed\"}}"
        // The same push is delivered twice, yet only one vipOrder_result event may follow, and a
        // closed status is reported as failed.
        repeat(2) { PushMessageReceiver().onMessage(web.app, CustomMessage().apply { message = push }) }
        val events = AppLog.events.drop(reported).filter { it.first == "vipOrder_result" }
        assertEquals(1, events.size)
        assertTrue(events[0].second.toString(), events[0].second.toString().contains("failed"))
    }
}
