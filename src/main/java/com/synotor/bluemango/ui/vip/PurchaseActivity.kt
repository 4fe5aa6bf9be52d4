/*
 * Opens one of three web pages picked by the "purchase_type" intent extra and sets a matching
 * title. The chosen type is also copied onto the purchase event before the page is loaded through
 * the click tracker. Like the other purchase screens, it takes headers from the purchase view
 * model and resyncs user info when destroyed.
 */
package com.synotor.bluemango.ui.vip

import android.content.Intent
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.event.PurchaseEvent
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker

class PurchaseActivity : WebActivity() {
    private var purchaseType = "other"
    private var pageType = "purchase"

    override var type: String
        get() = pageType
        set(value) {
            pageType = value
        }

    override fun initViews() {
        super.initViews()

        initStatusAndToolbar()

        // A missing extra becomes "", which falls through to the VIP page below.
        purchaseType = intent.getStringExtra("purchase_type") ?: ""
        (webEvent as? PurchaseEvent)?.type = purchaseType
        Logger.info("purchase = $purchaseType")

        val url = when (purchaseType) {
            "video" -> {
                // For example, "video" on a tablet yields the api root plus
                // /video_chat/account?platform=android&is_pad=1, and on a phone is_pad=0.
                val accountUrl = ServerUrls.getApiRoot() + String.format(
                    "/video_chat/account?platform=android&is_pad=%d", if (ScreenHelper.isTablet()) 1 else 0)
                binding.titleView.text = getString(R.string.video_call_my_account)
                accountUrl
            }
            "online_store" -> {
                val accountUrl = "${ServerUrls.getApiRoot()}/online_store"
                binding.titleView.text = getString(R.string.user_profile_shop_online)
                accountUrl
            }
            else -> {
                val vipUrl = "${ServerUrls.getApiRoot()}/vip3?platform=android&minor=2"
                binding.titleView.text = getString(R.string.vip_page_cell_title_isVIP, getString(R.string.app_short_name))
                vipUrl
            }
        }

        // Loads the chosen url itself instead of relying on the base class's url.
        ClickTracker.load(controller.getWebView(), url)
    }

    override fun buildHeaders(): Map<String, String>? {
        return (viewModel2 as? PurchaseViewModel)?.headers2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("onActivityResult($requestCode,$resultCode,$data")
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        (viewModel2 as? PurchaseViewModel)?.syncUserInfo()
    }
}
