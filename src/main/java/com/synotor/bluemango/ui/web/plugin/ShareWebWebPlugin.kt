/*
 * Exposes a share handler to the page's JavaScript bridge: the page sends a JSON payload
 * describing a link, image or text share, which becomes a ShareKit payload shown in a channel
 * picker. Analytics events go out when sharing is clicked and, for course shares with a valid
 * share_id, when a channel reports success. Image data comes as base64, with anything up to the
 * last comma dropped, or for link thumbnails as an http(s) URL. Such URLs are loaded with Glide
 * only after a channel is chosen, and the share goes ahead whether or not that load succeeds.
 */
package com.synotor.bluemango.ui.web.plugin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Base64
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.ShareKit
import com.synotor.bluemango.util.ShareResultCallback
import com.bumptech.glide.request.target.CustomTarget
import app.logging.Logger
import org.json.JSONObject
import webpage.WebPage
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.HashMap
import java.util.UUID

class ShareWebWebPlugin(
    webPage: WebPage,
) : DefaultWebPlugin(
    webPage = webPage
) {
    override val pluginType = WebPluginType.SHARE

    override fun attachWebView(webView: WVJBWebView) {
        super.attachWebView(webView)
        // The bridge's reply callback is ignored; the page gets no response.
        webView.registerHandler("share", WVJBWebView.WVJBHandler<JSONObject, Any> { data, _ ->
            share(webPage.activity, data)
        })
    }

    private fun share(activity: Activity, data: JSONObject) {
        Logger.debug("share data: $data")
        // optString yields an empty string for missing keys, so every field read here is non-null.
        val type = data.optString("type")
        val title = data.optString("title")
        val description = data.optString("description")
        val eventKey = data.optString("event_key")
        // Null unless share_id is a canonical UUID; only then is it attached to course events.
        val shareId = validateShareId(data.optString("share_id"))
        AnalyticsEvents.sendEventWithMapDefault(
            webPage.context,
            "web_share_click",
            HashMap<String, String>().apply { put("type", type) }
        )
        // Course shares send a second click event, with share_id only when valid.
        if (eventKey == "course_share") {
            AnalyticsEvents.sendVolcEventDefault(
                webPage.context,
                "course_share_click",
                JSONObject().put("type", type).apply {
                    shareId?.let { put("share_id", it) }
                }
            )
        }
        val content = when (type) {
            "link" -> {
                val url = data.optString("url")
                // A link share without url is dropped before the picker is shown.
                if (url.isNullOrEmpty()) {
                    Logger.error("share link not found for share")
                    return
                }
                val imageBase64 = data.optString("image_base64")
                ShareKit.WebShare().apply {
                    // An http(s) thumbnail gives null here and is fetched later in
                    // loadImageAndShare.
                    thumb(decodeImage(imageBase64))
                    shareUrl = url
                }
            }

            "image" -> {
                val imageBase64 = data.optString("image_base64")
                val array = runCatching {
                    // Only the text after the last comma is decoded, which drops a prefix such as
                    // data:image/png;base64.
                    Base64.decode(
                        imageBase64.split(",").last(),
                        Base64.DEFAULT
                    )
                }.getOrElse {
                    Logger.error("share image decode failed")
                    return
                }
                // Null when the bytes aren't a decodable image, which aborts the share.
                val image = BitmapFactory.decodeByteArray(array, 0, array.size)
                if (image == null) {
                    Logger.error("share image is null")
                    return
                }
                ShareKit.ImageShare().apply {
                    shareImage = image
                    // The full image doubles as the thumbnail.
                    thumb(image)
                }
            }

            else -> {
                val text = data.optString("text")
                ShareKit.SharePayload(
                ).apply {
                    // text wins; description fills in when text is empty.
                    shareDesc = text.ifEmpty { description }
                }
            }
        }
        content.shareTitle = title
        // For link and image shares, description is the only source of shareDesc.
        if (type == "link" || type == "image") content.shareDesc = description
        // The lambda receives the ShareKit that performs the share and the chosen channel's name.
        ShareKit(activity).present { builder, channel ->
            onShareChannelSelected(
                eventKey = eventKey,
                shareId = shareId,
                activity = activity,
                content = content,
                data = data,
                builder = builder,
                channelText = channel
            )
        }
    }

    private fun decodeImage(imageBase64: String
    ): Bitmap? {
        // Remote images are left for Glide; bad base64 gives null, so the link is shared without a
        // thumbnail.
        return if (imageBase64.isHttpUrl()) {
            null
        } else {
            runCatching {
                val array = Base64.decode(
                    imageBase64.split(",").last(),
                    Base64.DEFAULT
                )
                BitmapFactory.decodeByteArray(array, 0, array.size)
            }.getOrNull()
        }
    }

    private class ShareImageTarget(
        private val content: ShareKit.SharePayload,
        private val builder: ShareKit,
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            applyBitmap(resource, transition)
        }

        private fun applyBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
            content.thumb(resource)
            // Shares only after the bitmap arrives, so the thumbnail is set first.
            builder.share(content)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // A failed load still shares, just without a thumbnail.
            builder.share(content)
        }

        override fun onLoadCleared(placeholder: Drawable?) = Unit
    }

    private fun loadImageAndShare(
        activity: Activity,
        builder: ShareKit,
        content: ShareKit.SharePayload,
        imageBase64: String
    ) {
        // Everything except a link share with a remote thumbnail is shared at once.
        if (content !is ShareKit.WebShare || !imageBase64.isHttpUrl()) {
            builder.share(content)
            return
        }
        // Remote thumbnail for link shares; shares without it if loading fails
        Glide.with(activity)
            .asBitmap()
            .load(imageBase64)
            .override(150, 150)
            .centerCrop()
            .into(ShareImageTarget(content, builder))
    }

    private fun validateShareId(shareId: String
    ): String? {
        return runCatching {
            UUID.fromString(shareId)
        }.getOrNull()
            ?.takeIf { it.toString().equals(shareId, ignoreCase = true) }
            ?.let { shareId }
    }

    private fun reportCourseShareComplete(shareId: String, channel: String) {
        AnalyticsEvents.sendVolcEventDefault(
            webPage.context,
            "course_share_complete",
            JSONObject()
                .put("share_id", shareId)
                .put("channel", channel)
        )
    }

    private fun onShareChannelSelected(
        eventKey: String?,
        shareId: String?,
        activity: Activity,
        content: ShareKit.SharePayload,
        data: JSONObject,
        builder: ShareKit,
        channelText: String,
    ) {
        val plugin = this@ShareWebWebPlugin
        // Completion is tracked only for course shares with a valid id, and never for the more
        // channel.
        if (eventKey == "course_share" && shareId != null && channelText != "more") {
            builder.useResultListener(ShareResultCallback {
                // The reported channel comes from the result callback, not from channelText.
                onSuccess { completedChannel ->
                    plugin.reportCourseShareComplete(
                        shareId = shareId,
                        channel = completedChannel
                    )
                }
            })
        }
        // Re-read here because content holds only a decoded bitmap, never the remote URL.
        val imageBase64 = data.optString("image_base64")
        plugin.loadImageAndShare(
            activity = activity,
            builder = builder,
            content = content,
            imageBase64 = imageBase64
        )
    }

    companion object {
        private fun String.isHttpUrl(): Boolean {
            return startsWith("http://", ignoreCase = true) ||
                startsWith("https://", ignoreCase = true)
        }
    }
}
