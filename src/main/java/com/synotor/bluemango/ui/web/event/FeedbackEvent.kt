/*
 * Feedback-page event. During setup it sends initFeedback with the intent's data plus device_info,
 * and clears the feedback-reply marker if one is set. It then waits for onFeedbackCreated, which
 * queues the attachment and log uploads and closes the page.
 */
package com.synotor.bluemango.ui.web.event

import android.text.TextUtils
import app.data.AppDataManager
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import json.JsonHelper
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import timber.log.Timber

class FeedbackEvent(pluginTypes: Array<WebPluginType> = arrayOf()) : DefaultEvent(pluginTypes) {

    override val pluginTypes = pluginTypes

    override fun setupJsHandlers(view: WVJBWebView) {
        super.setupJsHandlers(view)
        view.registerHandler("onFeedbackCreated") { data, _ ->
            val json = data as JSONObject
            try {
                // Without feedback_uuid, getString throws; the catch below then skips all uploads
                // and the page stays open.
                val feedbackUuid = json.getString("feedback_uuid")
                // The image upload needs both a "data" extra and a non-empty "file" extra; the log
                // upload below is queued either way.
                if (webPage.activity.intent.hasExtra("data")) {
                    val filePath = webPage.activity.intent.getStringExtra("file")
                    if (!TextUtils.isEmpty(filePath)) {
                        // Start Background task to upload feedback attach file
                        webPage.viewModel.uploadFeedbackImage(feedbackUuid, filePath!!)
                    }
                }
                // Start Background task to upload feedback log file
                webPage.viewModel.uploadLogFile(feedbackUuid)
                // Both uploads are only enqueued by this point, so the page can close before they
                // finish.
                webPage.activity.showToast(R.string.feedback_created_msg)
                webPage.activity.finish()
            } catch (e: JSONException) {
                e.printStackTrace()
                Timber.w("Upload feedback files failed: " + e.javaClass.name + " - " + e.message)
            }
        }

        // 传递data和DeviceInfo
        var json = JSONObject()
        val deviceInfo = AppDataManager.getDeviceInfo()
        try {
            // Without a "data" extra, the payload carries only device_info.
            if (webPage.activity.intent.hasExtra("data")) {
                val data = webPage.activity.intent.getStringExtra("data")
                // If the extra is not valid JSON, the JSONException is caught and initFeedback is
                // never sent.
                json = JSONObject(data ?: "")
            }
            // Device info is serialised by JsonHelper and stored as a string value, not as a
            // nested object.
            json.put("device_info", JsonHelper.getInstance().toJson(deviceInfo))
            webPage.webView.callHandler("initFeedback", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 获取当前账号是否有红点
        if (webPage.viewModel.hasFeedbackReply()) {
            webPage.viewModel.postClearRedPoint()
        }
    }

}
