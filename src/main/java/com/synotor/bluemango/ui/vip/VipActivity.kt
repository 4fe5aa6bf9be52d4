/*
 * Shows the VIP purchase web page and reports promotion and order events for it. initViews tags
 * the purchase event "vip", loads the vip3 url, subscribes to app-wide post events and then
 * records the promotion entry, which reportOrderResult later attaches to every order report.
 * Headers come from the purchase view model, and user info is resynced on destroy.
 */
package com.synotor.bluemango.ui.vip

import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import tracking.EventParamFactory
import tracking.PromoteEventFactory
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.event.PurchaseEvent
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.VolcEventHelper
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker
import org.json.JSONObject

class VipActivity : WebActivity() {
    /**
     * Empty until initViews runs, so order results reported earlier carry an empty entry.
     */
    var promoteText: String = ""
        private set

    private var pageType = "purchase"

    override var type: String
        get() = pageType
        set(value) {
            pageType = value
        }

    override fun initViews() {
        super.initViews()

        initStatusAndToolbar()

        (webEvent as PurchaseEvent).type = "vip"
        val vipUrl = "${ServerUrls.getApiRoot()}/vip3?platform=android&minor=2"
        binding.titleView.text = getString(R.string.vip_page_cell_title_isVIP, getString(R.string.app_short_name))
        Logger.info("VipActivity url = $vipUrl, title = ${binding.titleView.text}")

        // Loads the VIP url directly through the click tracker.
        ClickTracker.load(controller.getWebView(), vipUrl)

        // Subscribed after the web event is set up, so forwarded configs have a target.
        subscribePostEvents()

        // Falls back to "VIP Promote" when the page entry is empty; a separate factory instance is
        // then reported.
        promoteText = PromoteEventFactory.create().getPageEntry().ifEmpty { "VIP Promote" }
        VolcEventHelper.report(PromoteEventFactory.create())
    }

    /**
     * Builds an order event with the saved promotion entry and a fixed page name, then reports it
     * at once.
     */
    fun reportOrderResult(productId: String, status: String, statusExplain: String, eventType: String, channel: String,
                          paymentAmount: String, periodType: String) {
        EventParamFactory.create().run {
            updateOrderDetails(productId, promoteText, status, statusExplain, eventType, channel,
                "VIP 购买页", paymentAmount, periodType)
            VolcEventHelper.report(this)
        }
    }

    override fun buildHeaders(): Map<String, String>? {
        return (viewModel2 as? PurchaseViewModel)?.headers2
    }

    override fun onDestroy() {
        super.onDestroy()

        (viewModel2 as? PurchaseViewModel)?.syncUserInfo()
    }

    // Forwards events posted elsewhere in the app to the web page until this activity is destroyed.
    private fun subscribePostEvents() {
        with(SubjectHolder.getSubjectS()) {
            if (ON_DESTROY != null) {
                // The subscription is disposed automatically at ON_DESTROY.
                `as`(autoDisposable(from(this@VipActivity, ON_DESTROY)))
            } else {
                `as`(autoDisposable(from(this@VipActivity)))
            }
        }.subscribe(
            { intent ->
                Logger.info("VipActivity postEventListener = $intent")
                // Only a non-empty postEvent extra is parsed as JSON and posted; a null intent, a
                // missing extra or "" is dropped.
                intent?.getStringExtra("postEvent")?.let {
                    if (it.isNotEmpty()) {
                        webEvent.postConfig(JSONObject(it))
                    }
                }
            },
            { e ->
                Logger.error("VipActivity postEventListener error = $e")
            }
        )
    }

    companion object
}
