/*
 * Shows the recharge web page inside the shared web activity and forwards events from elsewhere in
 * the app into it. initViews runs the base setup, tags the purchase event "other", sets the title
 * and only then subscribes to the shared subject, so messages reach a web event that already
 * exists. Request headers come from the purchase view model, and user info is resynced on destroy.
 */
package com.synotor.bluemango.ui.vip

import android.graphics.Color
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import com.synotor.bluemango.android.R
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.event.PurchaseEvent
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from
import app.logging.Logger
import org.json.JSONObject

class BlueMangoVipActivity : WebActivity() {
    /**
     * Read on every access, so the recharge address is looked up again each time.
     */
    override val url: String
        get() = ServerUrls.getRechargeUrl(this)

    private var pageType = "purchase"

    override var type: String
        get() = pageType
        set(value) {
            pageType = value
        }

    override fun initViews() {
        super.initViews()

        (webEvent as PurchaseEvent).type = "other"
        binding.titleView.text = getString(R.string.bluemango_vip_title)
        Logger.info("BlueMangoVipActivity url = $url, title = ${binding.titleView.text}")

        subscribePostEvents()
    }

    override fun buildHeaders(): Map<String, String>? {
        // Null when the view model is not a PurchaseViewModel, so requests then carry no extra
        // headers.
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
                `as`(autoDisposable(from(this@BlueMangoVipActivity, ON_DESTROY)))
            } else {
                `as`(autoDisposable(from(this@BlueMangoVipActivity)))
            }
        }.subscribe(
            { intent ->
                Logger.info("BlueMangoVipActivity postEventListener = $intent")
                // Only a non-empty postEvent extra is parsed as JSON and posted; a null intent, a
                // missing extra or "" is dropped.
                intent?.getStringExtra("postEvent")?.let {
                    if (it.isNotEmpty()) {
                        webEvent.postConfig(JSONObject(it))
                    }
                }
            },
            { e ->
                Logger.error("BlueMangoVipActivity postEventListener error = $e")
            }
        )
    }

    override fun initStatusAndToolbar(lightStatusBar: Boolean) {
        // Content is laid out behind the transparent status bar; lightStatusBar is ignored and
        // status bar icons are always set to the light style.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
        }

        Logger.info("BlueMangoVipActivity using immersive transparent status bar")
    }

    companion object
}
