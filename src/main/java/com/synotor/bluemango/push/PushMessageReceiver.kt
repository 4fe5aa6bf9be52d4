/*
 * Receives JPush callbacks and turns push payloads into app actions. When a notification arrives,
 * it checks the recipient account and saves the notification's event_config in preferences under a
 * key built from customView. When a notification is opened, it routes by its extras: to
 * WebActivity for feedback, to MainActivity through PushHelper.putPushExtras, or to a plain
 * MainActivity launch. Custom messages are parsed into JPushCustomMessage and dispatched by ctype:
 * they can start a sync, report a VIP order result against a pending marker, or emit a webview
 * intent through SubjectHolder. Alias, tag and mobile-number results are forwarded to
 * PushOperatorDispatcher before the superclass handler runs.
 */
package com.synotor.bluemango.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.SyncType
import com.synotor.bluemango.push.bean.JPushCustomMessage
import com.synotor.bluemango.service.job.SyncJobManager
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.ui.web.plugin.model.OpenWebType
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.stats.volcengine.VipOrderResultEventParam
import app.logging.Logger
import org.json.JSONObject
import app.prefs.PreferencesHelper
import app.data.AppRepository
import tracking.EventParamFactory

class PushMessageReceiver : JPushMessageReceiver() {
    /**
     * The repository is resolved lazily on first use. The opened-notification and custom-message
     * paths use it, while onNotifyMessageArrived reads its own local copy.
     */
    private val settings: AppRepository by lazy {
        MainApplication.getInstance().component.repository
    }

    override fun onNotifyMessageArrived(
        context: Context,
        message: NotificationMessage
    ) {
        Logger.info("[onNotifyMessageArrived] %s", message)
        val settings: PreferencesHelper =
            MainApplication.getInstance().component.repository
        try {
            // Null or malformed extras make this constructor throw. The catch below absorbs the
            // error, so nothing is stored.
            val extraJSON = JSONObject(message.notificationExtras)

            // 不处理非当前用户的推送消息
            if (!PushHelper.shouldHandleForAccount(extraJSON, settings.currentUserId)) {
                return
            }

            // Only payloads that have customView and also customViewParams.event_config reach the
            // store. Every early return leaves preferences unchanged.
            if (!extraJSON.has("customView")) {
                return
            }
            val customView = extraJSON.optString("customView")
            val customViewParams =
                extraJSON.optJSONObject("customViewParams")
                    ?: return
            val eventConfig = customViewParams.optJSONObject("event_config")
                ?: return

            // Trial rating invites are not stored.
            if (PushHelper.isTrialRatingInvite(eventConfig)) {
                return
            }

            // There is one key per customView: customView "abc" is saved as "event_config_abc". A
            // later arrival with the same customView overwrites the earlier config.
            settings.putString(
                "event_config_" + customView,
                eventConfig.toString()
            )
        } catch (e: Throwable) {
            // Any failure is swallowed so that a bad payload cannot crash the receiver callback.
            e.printStackTrace()
        }
    }

    override fun onRegister(
        context: Context,
        registrationId: String
    ) {
        Logger.warn("[onRegister] %s", registrationId)
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Logger.info("[onMessage] %s", customMessage)
        handleCustomMessage(context, customMessage)
    }

    override fun onMultiActionClicked(
        context: Context,
        intent: Intent
    ) {
        // All notifications are cleared before the action extra is read, even when that extra
        // turns out to be missing.
        JPushInterface.clearAllNotifications(context)
        val bundle = intent.extras!!
        val nActionExtra =
            bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
        if (nActionExtra == null) {
            Log.d(
                "PushMessageReceiver",
                "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null"
            )
            return
        }
        // The three known action extras only log; none of them navigates.
        if (nActionExtra == "my_extra1") {
            Log.e(
                "PushMessageReceiver",
                "[onMultiActionClicked] 用户点击通知栏按钮一"
            )
        } else if (nActionExtra == "my_extra2") {
            Log.e(
                "PushMessageReceiver",
                "[onMultiActionClicked] 用户点击通知栏按钮二"
            )
        } else if (nActionExtra == "my_extra3") {
            Log.e(
                "PushMessageReceiver",
                "[onMultiActionClicked] 用户点击通知栏按钮三"
            )
        } else {
            Log.e(
                "PushMessageReceiver",
                "[onMultiActionClicked] 用户点击通知栏按钮未定义"
            )
        }
    }

    override fun onNotifyMessageOpened(
        context: Context,
        message: NotificationMessage
    ) {
        Logger.info("[onNotifyMessageOpened] %s", message)

        try {
            // The branches are checked in order: customView first, then type, then raw extras.
            // Returning from inside the try skips the notification clear at the end.
            val extraJSON = JSONObject(message.notificationExtras)

            // 不处理非当前用户的推送消息
            if (!PushHelper.shouldHandleForAccount(extraJSON, settings.currentUserId)) {
                return
            }

            if (extraJSON.has("customView")) {
                val customView = extraJSON.optString("customView")
                if (customView == OpenWebType.FEEDBACK.value) {
                    val title =
                        context.getString(R.string.my_webView_title_feedback)
                    val component = MainApplication.getInstance().component
                    val settings = component.repository
                    // The URL carries the current user id and the device uuid in its two %s slots.
                    val feedBackUrl = String.format(
                        "${ServerUrls.getApiRoot()}/feedbacks?version=v3&user_uuid=%s&device_uuid=%s",
                        settings.currentUserId,
                        settings.deviceUuidInSp,
                        DateUtils.getLocaleTag(),
                        DateUtils.getCountryCode(),
                    )

                    val webIntent = Intent(context, WebActivity::class.java)
                    webIntent.type = customView
                    // Builds the data extra as {"info_json":{"video_chat":{"user_id":...}}}.
                    val userJson = JSONObject()
                    val userInfoJson = JSONObject()
                    userInfoJson.put("user_id", settings.getUserId())
                    val info_json = JSONObject()
                    info_json.put("video_chat", userInfoJson)
                    userJson.put("info_json", info_json)
                    webIntent.putExtra("data", userJson.toString())
                    webIntent.putExtra("title", title)
                    webIntent.putExtra("url", feedBackUrl)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP reuses an existing instance in the task.
                    webIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(webIntent)

                } else if (OpenWebType.isUserClockType(customView) || OpenWebType.isWebType(
                        customView
                    )
                ) {
                    // User-clock and web types pass their extras through PushHelper.putPushExtras.
                    startMainWithExtras(context, extraJSON)
                } else {
                    // For any other customView, the title, the alert and the raw extras string are
                    // passed under JPush's key names.
                    val launch = Intent(context, MainActivity::class.java)
                    val i = Bundle()
                    i.putString(
                        "cn.jpush.android.NOTIFICATION_CONTENT_TITLE",
                        message.notificationTitle
                    )
                    i.putString("cn.jpush.android.ALERT", message.notificationContent)
                    i.putString("message", message.notificationExtras)
                    launch.putExtras(i)
                    launch.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(launch)
                }
            } else if (extraJSON.has("type")) {
                val type = extraJSON.optString("type")
                // Only type "sheetView" with command "comment" (matched without case) navigates.
                // Any other type or command launches nothing, but the notification is still
                // cleared.
                if ("sheetView" == type) {
                    val command = extraJSON.optString("command")
                    val param = extraJSON.optJSONObject("param")
                    if (command.equals("comment", ignoreCase = true)) {
                        val url = param?.optString("url") ?: ""
                        if (url.isEmpty()) {
                            Logger.warn("push message sheet comment parse error param = $param, url = $url.")
                            // This early return keeps the notification in the tray.
                            return
                        }
                        val launch = Intent(context, MainActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("command", command)
                        bundle.putString("url", url)
                        launch.putExtras(bundle)
                        launch.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        Logger.debug("push message sheet comment url = %s", url)
                        context.startActivity(launch)
                    }
                }
            } else {
                //极光传过来的extra数据
                if (!TextUtils.isEmpty(message.notificationExtras) && message.notificationExtras != "{}") {
                    // 有extra值
                    //极光本身的数据
                    val launch = Intent(context, MainActivity::class.java)
                    val i = Bundle()
                    i.putString(
                        "cn.jpush.android.NOTIFICATION_CONTENT_TITLE",
                        message.notificationTitle
                    )
                    i.putString("cn.jpush.android.ALERT", message.notificationContent)
                    i.putString("message", message.notificationExtras)
                    launch.putExtras(i)
                    launch.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(launch)
                } else {
                    //应用打开
                    val launch = Intent(context, MainActivity::class.java)
                    launch.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(launch)
                }
            }

            // Only the opened notification is removed. This is reached after every branch except
            // the early returns and thrown errors.
            JPushInterface.clearNotificationById(context, message.notificationId)

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onNotifyMessageDismiss(
        context: Context,
        message: NotificationMessage
    ) {
        Logger.warn("[onNotifyMessageDismiss] %s", message)
    }

    override fun onAliasOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        // The dispatcher receives the result before the superclass handler. The tag, check-tag and
        // mobile-number callbacks follow the same order.
        PushOperatorDispatcher.getInstance().handleAliasResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        PushOperatorDispatcher.getInstance().handleMobileNumberResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    override fun onTagOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        PushOperatorDispatcher.getInstance().handleTagResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        PushOperatorDispatcher.getInstance().handleCheckTagResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onConnected(
        context: Context,
        connected: Boolean
    ) {
        // The connection state is written straight into SyncJobManager.syncing: connecting sets it
        // true and disconnecting sets it false.
        SyncJobManager.syncing.set(connected)
        Logger.warn("[onConnected] %s", connected)
    }

    override fun onCommandResult(
        context: Context,
        cmdMessage: CmdMessage
    ) {
        Logger.warn("[onCommandResult] %s", cmdMessage)
    }

    override fun onNotificationSettingsCheck(
        context: Context,
        isOn: Boolean,
        source: Int
    ) {
        super.onNotificationSettingsCheck(context, isOn, source)
        Logger.warn("[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    private fun handleCustomMessage(context: Context, message: CustomMessage) {
        val jPushCustomMessage = JPushCustomMessage.fromJson(message.message)
        Logger.info("push message = %s", jPushCustomMessage)

        // Payload versions above 1 are dropped. For example, version 2 is logged and ignored,
        // while version 1 or lower is handled.
        if (jPushCustomMessage.version > 1) {
            Logger.warn(
                "msg version is lager than client, msg ver = %s, client ver = %s",
                jPushCustomMessage.version,
                1
            )
            return
        }

        // Unknown ctypes are only logged.
        when (jPushCustomMessage.ctype) {
            "Sync" -> {
                SyncJobManager.onPushMessage(jPushCustomMessage)
            }
            "VIP_SUBSCRIPTION_ORDER_RESULT" -> {
                val productKey = jPushCustomMessage.messageContentJson.optString("product_key")
                val eventStatus =
                    jPushCustomMessage.messageContentJson.optString("event_status")
                val eventType = jPushCustomMessage.messageContentJson.optString("event_type")
                val paymentAmount =
                    jPushCustomMessage.messageContentJson.optString("payment_amount")
                val periodType = jPushCustomMessage.messageContentJson.optString("period_type")

                Logger.info("jpush vip subscription order result: ${jPushCustomMessage.messageContentJson}")

                // An order result is reported only while a pending marker exists. Without the
                // marker the message is ignored and nothing is cleared.
                if (settings.isVipOrderPending) {
                    // 自动检测：有待处理标记才上报
                    val pageEntry: String = settings.vipSubscriptionOrderPendingPageEntry
                    val pageManualKey: String = settings.vipSubscriptionOrderPendingPageManualKey
                    val timestamp = settings.vipSubscriptionOrderPendingTimestamp

                    Logger.debug("vip subscription order pending found: pageEntry = $pageEntry, pageManualKey = $pageManualKey, timestamp = $timestamp")

                    // 10分钟超时判断（毫秒）
                    val currentTime = System.currentTimeMillis()
                    val timeDiff = currentTime - timestamp
                    // The timeout is 600000 ms, which is 10 minutes. For example, a marker stamped
                    // 660000 ms ago gives timeDiff ≥ timeoutMillis, so it is cleared without
                    // reporting and the log shows "11min old".
                    val timeoutMillis = 60 * 10 * 1000

                    if (timeDiff >= timeoutMillis) {
                        Logger.info("vip subscription order pending expired (${timeDiff / 60000}min old), ignoring")
                        settings.clearVipSubscriptionOrderPending()
                        return
                    }

                    // 解析 status，非成功一律视为失败
                    val status = when (eventStatus) {
                        "succeed" -> "succeed"
                        "failed" -> "failed"
                        else -> "failed"
                    }

                    // 自动检测：固定为支付宝支付，channel 为 ali
                    val paymentType = "支付宝支付"
                    val paymentChannel = "ali"

                    // 上报事件
                    Logger.info("reporting vipOrder_result event: status = $eventStatus, statusExplain = $eventType, paymentType = $paymentType, channel = $paymentChannel, pageEntry = $pageEntry")

                    // The factory's generic return is fixed by the declared type
                    // VipOrderResultEventParam.
                    val eventParam: VipOrderResultEventParam = EventParamFactory.create()
                    eventParam.updateOrderDetails(
                        productId = productKey,
                        status = status,
                        statusExplain = eventType,
                        eventType = paymentType,
                        channel = paymentChannel,
                        pageEntry = pageEntry,
                        pageManualKey = pageManualKey,
                        paymentAmount = paymentAmount,
                        periodType = periodType
                    )

                    VolcEventHelper.track(eventParam)

                    // 清除标记
                    settings.clearVipSubscriptionOrderPending()
                    Logger.info("vip subscription order pending cleared after reporting")
                }
                // 没有标记：不做任何操作
            }
            "WEBVIEW_POST_EVENT" -> {
                startWebViewEvent(context, jPushCustomMessage)
            }
            // 刷新整个用户信息
            "REFRESH_USER_INFO" -> {
                Logger.info(
                    "jpush cType refresh user info"
                )
                SyncJobManager.sync(SyncType.UserInfo)
            }
            else -> Logger.warn("jpush custom message unsupported ctype = ${jPushCustomMessage.ctype}")
        }
    }

    private fun startWebViewEvent(context: Context, jPushCustomMessage: JPushCustomMessage) {
        //打开H5并传触发事件相关数据

        Logger.info("jpush custom webview event = $jPushCustomMessage")
        // present_type is mapped to a pager mode by mapPresentType. For example, "popup" becomes
        // "open_pager".
        val prePopup = jPushCustomMessage.messageContentJson.optString("present_type")
        val presentType = mapPresentType(prePopup)
        val webviewName = jPushCustomMessage.messageContentJson.optString("webview_name")
        val webviewUrl = jPushCustomMessage.messageContentJson.optString("webview_url")
        val eventConfig = jPushCustomMessage.messageContentJson.optJSONObject("event_config")

        val intent = Intent(context, MainActivity::class.java)

        // The same present type goes into both the intent type and the open_web_type extra.
        intent.type = presentType
        intent.putExtra("open_web_type", presentType)
        intent.putExtra("url", webviewUrl)
        intent.putExtra("webview_name", webviewName)
        // postEvent is added only when event_config is a JSON object.
        eventConfig?.let {
            intent.putExtra("postEvent", it.toString())
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // The intent is not started here. It is emitted on SubjectHolder's subject, and whoever
        // subscribes decides what to do with it.
        SubjectHolder.getSubjectS().onNext(intent)
    }

    private fun startMainWithExtras(context: Context, extraJSON: JSONObject) {
        val launch = Intent(context, MainActivity::class.java)
        PushHelper.putPushExtras(launch, extraJSON)
        launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(launch)
    }

    /**
     * "jumpTo" becomes "switch_pager" and "popup" becomes "open_pager"; any other value, including
     * "", becomes "silent_pager".
     */
    private fun mapPresentType(prePopup: String): String {
        return when (prePopup) {
            "jumpTo" ->  "switch_pager"
            "popup" ->  "open_pager"
            else ->  "silent_pager"
        }
    }

    companion object PushHelper {
        /**
         * When recipient_account_uuid is present, the current user must be non-blank and equal to
         * it. When it is absent, the push is handled only if it has neither a non-empty
         * event_config nor a non-empty url. For example, no recipient with event_config {"a":1}
         * returns false, and no recipient with no customViewParams returns true.
         */
        fun shouldHandleForAccount(extras: JSONObject, userUuid: String?): Boolean {
            return if (extras.has("recipient_account_uuid")) {
                if (userUuid.isNullOrBlank()) {
                    false
                } else {
                    extras.optString("recipient_account_uuid") == userUuid
                }
            } else {
                // 无接收账号时，仅在既无事件配置也无链接时处理
                val customViewParams = extras.optJSONObject("customViewParams")
                val eventConfig = customViewParams?.optJSONObject("event_config")
                val hasEventConfig = eventConfig?.length() ?: 0 > 0
                val urlString = customViewParams?.optString("url")
                val hasUrl = urlString != null && urlString.isNotEmpty()

                if (hasEventConfig || hasUrl) false else true
            }
        }

        /**
         * Returns true only when type is "push_event" and param.event_name is
         * "trial_rating_invite". A missing param returns false.
         */
        fun isTrialRatingInvite(event: JSONObject): Boolean {
            if (event.optString("type") == "push_event") {
                val param = event.optJSONObject("param")
                if (param?.optString("event_name") == "trial_rating_invite") {
                    return true
                }
            }
            return false
        }

        fun putPushExtras(intent: Intent, extraJson: JSONObject) {
            if (extraJson.has("recipient_account_uuid")) {
                intent.putExtra(
                    "recipient_account_uuid",
                    extraJson.optString("recipient_account_uuid")
                )
            }

            val customView = extraJson.optString("customView")
            // Present types open a new pager; every other customView, including "", switches
            // pager.
            intent.type = if (OpenWebType.isPresentType(customView)) {
                "open_pager"
            } else {
                "switch_pager"
            }

            intent.putExtra("open_web_type", customView)

            val customViewParams =
                extraJson.optJSONObject("customViewParams")

            // postEvent and url are added only when they are present, and an empty url is skipped.
            // Without customViewParams, the intent carries only the type, open_web_type and the
            // optional recipient.
            customViewParams?.let {
                val eventConfig = customViewParams.optJSONObject("event_config")
                eventConfig?.let {
                    intent.putExtra("postEvent", it.toString())
                }

                val webViewUrl = customViewParams.optString("url")
                if (webViewUrl.isNotEmpty()) {
                    intent.putExtra("url", webViewUrl)
                }
            }

            Logger.info("push message open web type = $customView, way = ${intent.type}")
        }
    }
}
