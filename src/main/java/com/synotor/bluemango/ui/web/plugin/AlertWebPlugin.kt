/*
 * Bridges JavaScript calls from a web page to native toasts and bottom-sheet dialogs.
 * attachWebView registers three bridge handlers. Their companion functions read the JSON payload,
 * choose a case from its "type" field and call the plugin's private show methods. Toasts share one
 * dismiss runnable, used by both the delayed auto-hide and the explicit dismiss call. Each dialog
 * sends the pressed button back through the bridge callback as a JSON object with a "click_type"
 * key, then closes. When a payload lacks its nested "data" object, a generic error toast is shown
 * instead of the dialog.
 */
package com.synotor.bluemango.ui.web.plugin

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.logging.Logger
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.ui.view.dialog.PaymentFailureDialog
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import webpage.WebPage
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class AlertWebPlugin(
    override val webPage: WebPage
) : DefaultWebPlugin(webPage) {

    override val pluginType = WebPluginType.ALERT

    // Hides the loading toast; also scheduled to run once the toast's max duration has passed
    private val dismissRunnable = Runnable { webPage.activity.hideLoading() }

    private fun showToast(
        text: String,
        loading: Boolean = false,
        duration: Double = 1.0
    ) {
        // Runs the dismiss first, so a loading indicator left by an earlier call is hidden before
        // the new message appears.
        AppTaskExecutor.getInstance().runOnMain(dismissRunnable)
        if (loading) {
            webPage.activity.showMessageWithIcon(text, webPage.activity.getDrawable(R.drawable.bg_purchase_progress))
        } else {
            webPage.activity.showMessage(text)
        }
        // Converts seconds to milliseconds and truncates, so 1.0 gives 1000 ms and 2.5 gives 2500
        // ms. A NaN duration converts to 0, which posts the hide with no delay.
        AppTaskExecutor.getInstance().postToMainWithDelay(dismissRunnable, (duration * 1000L).toLong())
    }

    /**
     * Hides the loading indicator at once on the calling thread, then once more through the task
     * executor.
     */
    private fun hideToast() {
        dismissRunnable.run()
        AppTaskExecutor.getInstance().execute(dismissRunnable)
    }

    /**
     * Builds a failure dialog from the title and desc of the nested data object, with re-query,
     * cancel, close and service buttons. A missing title or desc becomes an empty string through
     * optString. The button press is passed to handleQueryFailedClick.
     */
    private fun showQueryFailedDialog(type: String, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val params = data.optJSONObject("data")
        if (params != null) {
            val title = params.optString("title")
            val desc = params.optString("desc")
            val dialog = PaymentFailureDialog(webPage.activity, type) { dialog, clickType ->
                handleQueryFailedClick(callback, dialog, clickType)
            }
            dialog.setTitleAndContent(title, desc)
            dialog.setConfirmButtonText(webPage.activity.getString(R.string.alert_purchase_requery))
            dialog.setCancelButtonText(webPage.activity.getString(R.string.alert_purchase_unpay))
            dialog.showCloseButton()
            dialog.showServiceButton()
            dialog.show()
        } else {
            webPage.activity.showToast(R.string.all_some_error)
        }
    }

    /**
     * Shows a confirmation whose text embeds the price from the data object and colours red the
     * part that matches the second formatted string. The span range comes from indexOf, so the
     * second string has to occur inside the first for setSpan to get valid offsets.
     */
    private fun showSubscriptionBuyDialog(type: String, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val params = data.optJSONObject("data")
        if (params != null) {
            val price = params.optString("price")
            val alert = webPage.activity.getString(R.string.purchase_subscription_buy_alert, price)
            val target = webPage.activity.getString(R.string.purchase_subscription_buy_alert_sub, price)
            val span = SpannableString.valueOf(alert).apply {
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    alert.indexOf(target),
                    alert.indexOf(target) + target.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val dialog = PaymentFailureDialog(webPage.activity, type) { dialog, clickType ->
                handleSubscriptionBuyClick(callback, dialog, clickType)
            }
            dialog.setTitleAndContent("", span)
            dialog.setConfirmButtonText(webPage.activity.getString(R.string.purchase_subscription_buy_confirm))
            dialog.setCancelButtonText(webPage.activity.getString(R.string.alert_default_cancel))
            dialog.show()
        } else {
            webPage.activity.showToast(R.string.all_some_error)
        }
    }

    /**
     * Only checks that the data object is present and does not read its contents. The fixed
     * message draws its target phrase in black and bold, with both spans over the same indexOf
     * range.
     */
    private fun showSubscriptionNoticeDialog(type: String, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        if (data.optJSONObject("data") != null) {
            val alert = "当前已开通 连续包月\n再次购买后 VIP 有效期将延长\n请确认是否需要继续购买"
            val target = "连续包月"
            val span = SpannableString.valueOf(alert).apply {
                setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    alert.indexOf(target),
                    alert.indexOf(target) + target.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    alert.indexOf(target),
                    alert.indexOf(target) + target.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val dialog = PaymentFailureDialog(webPage.activity, type) { dialog, clickType ->
                handleSubscriptionNoticeClick(callback, dialog, clickType)
            }
            dialog.setTitleAndContent("", span)
            dialog.setConfirmButtonText(webPage.activity.getString(R.string.purchase_subscription_buy_confirm))
            dialog.setCancelButtonText(webPage.activity.getString(R.string.alert_default_cancel))
            dialog.show()
        } else {
            webPage.activity.showToast(R.string.all_some_error)
        }
    }

    /**
     * Calls the base class first, then maps each bridge handler name to a companion function that
     * receives this plugin explicitly.
     */
    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)
        webView.registerHandler("showToast") { data, callback -> handleShowToast(this, data, callback) }
        webView.registerHandler("dismissToast") { data, callback -> handleDismissToast(this, data, callback) }
        webView.registerHandler("showAlert") { data, callback -> handleShowAlert(this, data, callback) }
    }

    companion object {
        /**
         * Only the order-status query type uses need_loading and max_duration. Any other type
         * shows plain text for the default 1 second. For the query type, a missing max_duration
         * gives NaN from optDouble, which becomes a 0 ms delay in showToast.
         */
        private fun handleShowToast(plugin: AlertWebPlugin, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            Logger.debug("web alert toast = $data")
            val type = data.optString("type")
            val duration = data.optDouble("max_duration")
            val text = data.optString("text")
            val loading = data.optBoolean("need_loading")

            when (type) {
                "toast_query_order_status" -> plugin.showToast(text, loading, duration)
                else -> plugin.showToast(text)
            }
        }

        private fun handleDismissToast(plugin: AlertWebPlugin, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            plugin.hideToast()
        }

        /**
         * Dispatches on the type field. The three dialog types pass the callback on so the click
         * can be reported. The contact-customer type and any unknown type call openInBrowser, and
         * the unknown type logs a warning first.
         */
        private fun handleShowAlert(plugin: AlertWebPlugin, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            Logger.debug("web alert show alert = $data")
            val type = data.optString("type")
            when (type) {
                "alert_query_order_failed" -> plugin.showQueryFailedDialog(type, data, callback)
                "alert_read_vip_subscription_agreement" -> plugin.showSubscriptionBuyDialog(type, data, callback)
                "alert_in_vip_subscription_notice" -> plugin.showSubscriptionNoticeDialog(type, data, callback)
                "alert_pay_failed_contact_customer" -> plugin.openInBrowser()
                else -> {
                    Logger.warn("web alert unsupported type = $type")
                    plugin.openInBrowser()
                }
            }
        }

        /**
         * Replies to the page with {"click_type": clickType} before dismissing, so the page gets
         * the result as the dialog closes. The two handlers below follow the same steps.
         */
        private fun handleQueryFailedClick(callback: WVJBWebView.WVJBResponseCallback<Any>, dialog: BottomSheetDialog, clickType: String) {
            Logger.debug("web alert click type = $clickType, callback = $callback")
            val data = JSONObject()
            data.put("click_type", clickType)
            callback.onResult(data)
            dialog.dismiss()
        }

        private fun handleSubscriptionBuyClick(callback: WVJBWebView.WVJBResponseCallback<Any>, dialog: BottomSheetDialog, clickType: String) {
            Logger.debug("web alert click type = $clickType")
            val data = JSONObject()
            data.put("click_type", clickType)
            callback.onResult(data)
            dialog.dismiss()
        }

        private fun handleSubscriptionNoticeClick(callback: WVJBWebView.WVJBResponseCallback<Any>, dialog: BottomSheetDialog, clickType: String) {
            Logger.debug("web alert click type = $clickType")
            val data = JSONObject()
            data.put("click_type", clickType)
            callback.onResult(data)
            dialog.dismiss()
        }
    }
}
