/*
 * Bridges the web page's notification settings to native code through three JavaScript handlers:
 * one reads a channel's status, one changes it, and one asks for the push-permission guide. Two
 * channels are handled. "app_push" is backed by the system notification permission and the current
 * user's isEnableDeviceNotify flag, and "weixin" is switched by a request posted through the
 * repository. Turning either channel off first passes through a confirmation dialog, and the
 * dialog's flag decides between the WeChat request and the system channel settings. On each
 * resume, the system permission is copied into the user record and both channels are pushed to the
 * page through onSystemNotifyChange.
 */
package com.synotor.bluemango.ui.web.plugin

import android.app.AlertDialog
import android.graphics.Typeface
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.NotificationGuideManager
import com.synotor.bluemango.util.NotificationPermissionHelper
import com.synotor.bluemango.util.NotificationUtils
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.officialAccount.SubscribeScene
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import webpage.WebPage
import com.androidnetworking.error.ANError as ApiException
import wechat.LaunchState
import wechat.SubscribeRequest
import com.bytedance.applog.tracker.ClickTracker
import wendu.webviewjavascriptbridge.WVJBWebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {
    override val pluginType: WebPluginType = WebPluginType.NOTIFICATION

    /**
     * Resolved on first access only. It serves the current user, the guide stage and the WeChat
     * status request used below.
     */
    private val settings by lazy {
        val app = MainApplication.getInstance()
        app.component.repository
    }

    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)

        // Answers directly with the JSON built by getStatusByChannel. A missing channel reads as
        // an empty string through optString, so it gets {"status":"error"} like any unknown
        // channel.
        webView.registerHandler("getNotifyStatus") { data, callback ->
            /* {"channel": "weixin"} */
            try {
                val channel = data.optString("channel")
                val result = getStatusByChannel(channel)
                Logger.debug("call getNotifyStatus, data = $data, return $result")
                callback.onResult(result)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        webView.registerHandler("setNotifyStatus") { data, callback ->
            /* {"channel": "weixin","status": "on"} */
            Logger.debug("call setNotifyStatus, data = $data")
            val channel = data.optString("channel")
            val status = data.optString("status")
            // Wraps a result for the page, e.g. channel "weixin" and "FINISH" give
            // {"channel":"weixin","result":"FINISH"}.
            fun returnResult(result: String) {
                Logger.debug("setNotifyStatus weixin result = $result")
                callback.onResult(JSONObject()
                    .put("channel", channel)
                    .put("result", result))
            }
            // Answers the web page at most once, on the UI thread
            var alreadyCalled = false
            val safeCallback: (String) -> Unit = { it: String ->
                webView.post {
                    // The flag is checked and set on the UI thread, so a later result, such as an
                    // error after "FINISH", is dropped.
                    if (alreadyCalled) {
                        return@post
                    }
                    alreadyCalled = true
                    returnResult(it)
                }
            }
            try {
                if (channel == "weixin") {
                    if (status == "on") {
                        changeWeChatNotification(true, safeCallback)
                    } else if (status == "off") {
                        // "off" only opens the confirmation dialog here; the dialog's confirm
                        // button sends the off request itself.
                        showCloseNotificationAlertDialog(true)
                    } else {
                        // Any status other than "on" or "off" for weixin is answered "FAILED" at
                        // once.
                        safeCallback("FAILED")
                    }
                } else {
                    // For other channels only an exact "on" or "off" acts, and
                    // setStatusByChannel's returned object is not sent back to the page.
                    if ("on" == status) {
                        setStatusByChannel(channel, true)
                    } else if ("off" == status) {
                        setStatusByChannel(channel, false)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Only weixin requests are answered on this path.
                if (channel == "weixin") {
                    safeCallback("FAILED")
                }
            }
        }

        webView.registerHandler("requestNotifyGuide") { data, callback ->
            try {
                Logger.debug("call requestNotifyGuide, data = $data")
                val channel = data.optString("channel")
                // Only app_push starts the guide, using the hosting activity; any other channel is
                // just logged.
                if (channel == "app_push") {
                    NotificationGuideManager.onBookingSuccess(webPage.activity)
                } else {
                    Logger.warn("requestNotifyGuide, unsupported channel: $channel")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // The system switch is copied into the user's flag before that flag is read for "status".
        // With no current user nothing is written and "status" reads "off".
        val permissionEnabled = isPermissionEnabled()
        setDeviceNotify(permissionEnabled)
        val appPush = JSONObject()
            .put("channel", "app_push")
            .put("permission_status", if (permissionEnabled) "on" else "off")
            .put("status", if (settings.getCurrentUser()?.isEnableDeviceNotify == true) "on" else "off")
        // The weixin entry carries only its channel name, with no status.
        val weChat = JSONObject()
            .put("channel", "weixin")
        val data = JSONArray()
            .put(appPush)
            .put(weChat)

        webPage.webView
            .callHandler("onSystemNotifyChange", data)

        Logger.info("will call onSystemNotifyChange, data = $data")
    }

    /**
     * Posts the wanted WeChat state and maps the reply to a string for callback. "finish" first
     * pushes a weixin-only onSystemNotifyChange and then gives "FINISH". "need_auth" gives the
     * subscribe request's own result, and anything else gives "FAILED". The reply is handled on
     * the main thread, and the subscription is disposed with the activity's lifecycle, in which
     * case callback is not called.
     */
    private fun changeWeChatNotification(check: Boolean, callback: (String) -> Unit = {}) {
        Logger.info("changeWeChatNotification, check = $check")
        settings
            .postWeChatNotificationStatus(check)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(webPage.activity)))
            .subscribe(Consumer {
                    Logger.debug("postWeChatNotificationStatus = $it")
                    // getOrNull turns a non-JSON body or a missing "result" key into null, which
                    // matches neither branch and ends in "FAILED". Matching ignores case, so
                    // "FINISH" and "finish" both count.
                    val result = runCatching { JSONObject(it).getString("result") }.getOrNull()
                    if (result.equals("finish", ignoreCase = true)) {
                        val obj = JSONObject().put("channel", "weixin")
                        webPage.webView.callHandler("onSystemNotifyChange", JSONArray().put(obj))
                        callback("FINISH")
                    } else if (result.equals("need_auth", ignoreCase = true)) {
                        // The request is emitted only when the subject has an observer; otherwise
                        // the caller gets LaunchState.FAILED's result at once.
                        if (SubjectHolder.oaSubscribeEventSubject.hasObservers()) {
                            val finallyCallback = SubscribeRequest(SubscribeScene.DefaultSubscribeScene) {
                                callback(it.result)
                            }
                            SubjectHolder.oaSubscribeEventSubject
                                .onNext(finallyCallback)
                        } else {
                            callback(LaunchState.FAILED.result)
                        }
                    } else {
                        callback("FAILED")
                    }
                }
            ) { t ->
                    // 防止web拿不到回调
                    if (t is ApiException) {
                        // Only ApiException, the networking library's error, shows the offline
                        // toast; every error still reports "FAILED".
                        webPage.activity.showToast(R.string.network_not_connected_warning)
                    }
                    Logger.warn("error = ${t.message}")
                    callback("FAILED")
                }
    }

    /**
     * The positive button is the cancel action and is shown bold, while the negative button
     * confirms. With webCallback true the confirm button sends the WeChat off request; with false
     * it opens the notification channel settings through NotificationUtils.
     */
    private fun showCloseNotificationAlertDialog(webCallback: Boolean) {
        AlertDialog.Builder(webPage.activity)
            .setMessage(R.string.alert_close_notification_title)
            .setPositiveButton(R.string.alert_default_cancel) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                dialog?.dismiss()
            }
            .setNegativeButton(R.string.alert_close_notification_ok) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                if (webCallback) {
                    changeWeChatNotification(false)
                } else {
                    NotificationUtils.openChannelSettings(webPage.activity)
                }
            }
            .create()
            .apply {
                // Dialog buttons exist only once the dialog is shown, so the bold typeface is set
                // in the show listener.
                setOnShowListener {
                    (it as AlertDialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                }
            }
            .show()
    }

    /**
     * Checks the app-wide system switch, not individual notification channels.
     */
    private fun isPermissionEnabled(): Boolean {
        return NotificationManagerCompat.from(webPage.activity).areNotificationsEnabled()
    }

    /**
     * Always returns an empty JSONObject. For app_push, true asks NotificationPermissionHelper to
     * ensure notifications and only logs whether they were granted; false opens the dialog in
     * settings mode.
     */
    private fun setStatusByChannel(channel: String, status: Boolean): JSONObject {
        val data = JSONObject()
        if (channel == "app_push") {
            if (status) {
                NotificationPermissionHelper.ensureNotifications(webPage.activity) { granted ->
                    Logger.debug("ensureNotificationEnabled result: granted=$granted")
                }
            } else {
                showCloseNotificationAlertDialog(false)
            }
        } else {
            Logger.warn("setStatusByChannel, unknown channel: $channel")
        }
        return data
    }

    /**
     * E.g. with permission granted and the user flag false, app_push gives
     * {"permission_status":"on","status":"off","guide_stage":…}; any other channel gives
     * {"status":"error"}.
     */
    private fun getStatusByChannel(channel: String): JSONObject {
        val data = JSONObject()
        if (channel == "app_push") {
            data.put("permission_status", if (isPermissionEnabled()) "on" else "off")
            data.put("status", if (settings.getCurrentUser()?.isEnableDeviceNotify == true) "on" else "off")
            data.put("guide_stage", settings.notificationPermissionGuideStage)
        } else {
            Logger.warn("getStatusByChannel, unknown channel: $channel")
            data.put("status", "error")
        }
        return data
    }

    /**
     * Writes inside a transaction on the user object's own Realm, since managed Realm objects
     * change only within one; with no current user nothing is written.
     */
    private fun setDeviceNotify(value: Boolean) {
        settings.getCurrentUser()?.let {
            it.realm.runInTransaction { _ -> it.isEnableDeviceNotify = value }
        }
    }
}
