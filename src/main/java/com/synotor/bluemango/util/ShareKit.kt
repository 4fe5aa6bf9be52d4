/*
 * Lets an Activity share content. present shows a channel sheet, stores the picked channel and
 * passes it to the caller; share, called afterwards with a payload, reads that stored channel.
 * share sends through the WeChat SDK for "friends" and "moment" when the installed app allows it,
 * and through the system chooser for "more" or as a fallback. The result listener and the last
 * WeChat scene live in the companion object, shared by all instances. present resets the listener
 * to a logging default, so a custom listener must be set after present and before share.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.ShareBottomView
import com.synotor.bluemango.ui.view.dialog.ShareDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream
import app.logging.Logger
import share.ShareSheet

class ShareKit(private val activity: Activity) {
    /**
     * Starts as "more", so share called before any pick goes straight to the system chooser.
     */
    private var selectedChannel = "more"
    private val wxApi: IWXAPI = WeChatPayManager.INSTANCE.wxApi
    private var sheet: ShareSheet? = null
    fun useResultListener(resultListener: ShareResultListener) {
        // Sets the companion's listener, so it applies to every ShareKit instance until the next
        // reset.
        Companion.resultListener = resultListener
    }

    /**
     * Shows the share sheet; the chosen channel is passed to [ChannelListener.onChannelChosen].
     */
    fun present(
        shareChannels: Array<String>? = null,
        @StringRes titleRes: Int = R.string.social_share_sheet_title,
        anchor: View? = null,
        channelListenerWrapper: ChannelListener
    ): ShareKit {

        // Drops any listener left from an earlier share; a listener set before this call is lost.
        resetResultListener()
        val channels = shareChannels ?: arrayOf(
            "friends",
            "moment",
            "more"
        )

        // ScreenHelper.isTablet picks a ShareDialog, otherwise a ShareBottomView with the title;
        // both are used only through ShareSheet.
        val bottomShareSheet: ShareSheet = if (ScreenHelper.isTablet()) {
            ShareDialog(activity, channels)
        } else {
            ShareBottomView(activity, channels, titleRes)
        }
        sheet = bottomShareSheet
        // The pick is stored even when unavailable. If "moment" fails the check, the caller gets
        // "more" but selectedChannel stays "moment". share then checks again, falls back to the
        // system chooser, and still tracks the share as "via_moment".
        bottomShareSheet.setShareListener { channel ->
            selectedChannel = channel
            Logger.info("share channel select $channel")
            if (isChannelAvailable(selectedChannel)) {
                Logger.info("share wx evn is valid.")
                channelListenerWrapper.onChannelChosen(this, selectedChannel)
            } else {
                Logger.info("share wx evn is not valid.")
                channelListenerWrapper.onChannelChosen(this, "more")
            }
        }
        anchor?.let { bottomShareSheet.setExtraView(it) }
        bottomShareSheet.showSheet()
        return this
    }

    /**
     * Shares the payload through the selected channel.
     */
    fun share(sharePayload: SharePayload) {
        Logger.info("share channel = $selectedChannel, payload = $sharePayload")
        // Channels missing from channelViaMap are not tracked. For example, "friends" with a
        // WebShare gives platform "via_wechat" and type "link".
        channelViaMap[selectedChannel]?.let { trackWebShare(it, sharePayload.shareType) }
        // Any channel other than the three known names neither shares nor reports a result.
        when (selectedChannel) {
            "friends", "moment" -> {
                if (isChannelAvailable(selectedChannel)) {
                    shareViaWeChat(sharePayload)
                } else {
                    shareViaSystem(sharePayload)
                }
            }
            "more" -> {
                shareViaSystem(sharePayload)
            }
            else -> {
            }
        }
    }

    /**
     * Only "friends" and "moment" are checked, and each failed check shows a toast as well as
     * returning false.
     */
    private fun isChannelAvailable(channel: String): Boolean {
        return when {
            channel == "friends" || channel == "moment" -> {
                when {
                    !wxApi.isWXAppInstalled -> {
                        Logger.error("wx is not installed for share.")
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.share_wechat_not_support),
                            Toast.LENGTH_SHORT
                        ).show()
                        false
                    }
                    // Moments also needs wxAppSupportAPI to reach the fixed threshold; "friends"
                    // only needs WeChat installed.
                    channel == "moment" && wxApi.wxAppSupportAPI < 553779201 -> {
                        Logger.error("wx is not support for moment share.")
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.share_wechat_not_support),
                            Toast.LENGTH_SHORT
                        ).show()
                        false
                    }
                    else -> {
                        true
                    }
                }
            }
            else -> {
                true
            }
        }
    }

    private fun shareViaSystem(payload: SharePayload) {
        // Every payload goes out as ACTION_SEND through a chooser titled with shareTitle.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        when (payload) {
            is ImageShare -> {
                intent.type = "image/*"
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileUtils.saveBitmapToPictures(payload.shareImage, payload.shareImageName)
                )
            }
            is WebShare -> {
                intent.type = "text/plain"
                // WebShare's shareExtra override appends the URL, which is the only difference
                // from the else branch.
                intent.putExtra(Intent.EXTRA_TEXT, payload.shareExtra())
            }
            else -> {
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, payload.shareExtra())
            }
        }
        Logger.info("share more intent data = $intent")
        // A failure to start the chooser is printed and swallowed; the result listener is not
        // called on this path.
        try {
            activity.startActivity(Intent.createChooser(intent, payload.shareTitle))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the type and platform map; an unknown shareType gives an empty type.
     */
    private fun trackWebShare(method: String, shareType: Int) {
        val map = hashMapOf<String, String>()
        map["type"] = shareTypeName(shareType)
        map["platform"] = method
        Logger.debug("share content $map")
        AnalyticsEvents.sendEvent(activity, "web_share_via", map)
    }

    /**
     * Returns sendReq's result, which shareViaWeChat treats as its only failure signal.
     */
    private fun sendWxMessage(scene: Int, mediaMessage: WXMediaMessage): Boolean {
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = mediaMessage
        req.scene = scene
        return wxApi.sendReq(req)
    }

    private fun shareViaWeChat(payload: SharePayload) {
        val pictureMsg: WXMediaMessage.IMediaObject
        val msg = WXMediaMessage()
        msg.title = payload.shareTitle
        msg.description = payload.shareDesc
        // Without a thumb, the app logo drawable is compressed instead.
        msg.thumbData = compressThumb(payload.getThumb())
        // WebShare becomes a webpage object, ImageShare an image object, and any other payload a
        // text object carrying shareExtra.
        when (payload) {
            is WebShare -> {
                val webObj = WXWebpageObject()
                webObj.webpageUrl = payload.shareUrl
                pictureMsg = webObj
            }
            is ImageShare -> {
                val output = ByteArrayOutputStream()
                // Compresses as JPEG at quality 50; a null shareImage leaves the stream empty,
                // giving zero-byte imageData.
                payload.shareImage?.compress(Bitmap.CompressFormat.JPEG, 50, output)
                val imgObj = WXImageObject()
                imgObj.imageData = output.toByteArray()
                pictureMsg = imgObj
            }
            else -> {
                val webObj = WXTextObject()
                webObj.text = payload.shareExtra()
                pictureMsg = webObj
            }
        }

        msg.mediaObject = pictureMsg
        // Written to the companion's scene, which channelForScene reads later; any channel other
        // than "friends" gets the Timeline scene.
        scene = if (selectedChannel == "friends")
            SendMessageToWX.Req.WXSceneSession
        else
            SendMessageToWX.Req.WXSceneTimeline
        Logger.info("share wx scene $scene media message = ${msg.mediaObject}")
        // Only a false return is reported here, and the listener is reset after it; this method
        // does not report success.
        if (!sendWxMessage(scene, msg)) {
            resultListener.onFailure(selectedChannel)
            resetResultListener()
        }
    }

    private fun compressThumb(thumbBitmap: Bitmap?): ByteArray {
        val bitmap = thumbBitmap
            ?: BitmapFactory.decodeResource(activity.resources, R.drawable.ic_login_logo)
        return FileUtils.compressToByteArray(bitmap)
    }

    /**
     * Maps the payload type codes 10, 11 and 12 to names; any other code yields an empty string.
     */
    private fun shareTypeName(shareType: Int) = when (shareType) {
        10 -> "text"
        11 -> "link"
        12 -> "image"
        else -> ""
    }

    fun interface ShareListener {
        fun onChannelSelected(channel: String)
    }

    /**
     * Receives this ShareKit along with the channel, so the handler can call share on the same
     * instance.
     */
    fun interface ChannelListener {
        fun onChannelChosen(context: ShareKit, channel: String)
    }

    interface ShareResultListener {
        fun onSuccess(channel: String)

        fun onFailure(channel: String)
    }

    /**
     * Source retention means the marker is dropped at compile time and has no runtime effect.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class ShareParam

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    annotation class ShareTarget

    companion object {
        fun setResultListener(listener: ShareResultListener) {
            resultListener = listener
        }

        val currentResultListener: ShareResultListener
            get() = resultListener

        fun resetResultListener() {
            resultListener = defaultResultListener
        }

        /**
         * With no argument it maps the scene stored by the last WeChat share. Session gives
         * "friends", Timeline gives "moment" and any other value gives "more".
         */
        fun channelForScene(scene: Int? = null) = when (scene ?: currentScene) {
            SendMessageToWX.Req.WXSceneSession -> "friends"
            SendMessageToWX.Req.WXSceneTimeline -> "moment"
            else -> "more"
        }

        /**
         * Only logs; present and failed WeChat sends restore this default.
         */
        private val defaultResultListener: ShareResultListener =
            ShareResultCallback {
                onSuccess { Logger.info("share to channel $it success") }
                onFailure { Logger.info("share to channel $it failed") }
            }
        private var resultListener: ShareResultListener = defaultResultListener

        // WeChat scene of the last share: 0 for friends, 1 for moment.
        private var scene = 0

        val currentScene: Int
            get() = scene

        private val channelViaMap = hashMapOf(
            "friends" to "via_wechat",
            "moment" to "via_moment",
            "more" to "via_other"
        )
    }

    /**
     * Base payload with text type 10; title and description are used by both the WeChat and the
     * system paths.
     */
    open class SharePayload {
        open val shareType: Int = 10
        var shareTitle: String = ""
        var shareDesc: String = ""
        var shareLink: String = ""
        var extra: String = ""
        private var thumb: Bitmap? = null

        fun thumb(thumb: Bitmap?) {
            this.thumb = thumb
        }

        fun getThumb(): Bitmap? {
            return thumb
        }

        open fun shareExtra(): String {
            // A non-empty extra wins; otherwise title "A" and description "B" give "A\nB".
            return if (extra.isEmpty()) {
                "$shareTitle\n$shareDesc"
            } else {
                extra
            }
        }

        override fun toString(): String {
            return "SharePayload(shareType=$shareType, shareTitle='$shareTitle', shareDesc='$shareDesc', shareLink='$shareLink', shareExtra='${shareExtra()}', thumb=$thumb)"
        }

    }

    class ImageShare : SharePayload() {
        /**
         * Type 12 maps to "image" in tracking, and the file name is the same for every image
         * share.
         */
        override val shareType: Int = 12
        var shareImage: Bitmap? = null
        val shareImageName: String = "lian_share_pic"

        override fun toString(): String {
            return "ImageSharePayload(shareType=$shareType, shareImageName='$shareImageName', shareImage=$shareImage) ${super.toString()}"
        }
    }

    class WebShare : SharePayload() {
        override val shareType: Int = 11
        private val shareText: String = ""
        var shareUrl: String = ""
        private val shareLinkUuid: String = ""

        override fun shareExtra(): String {
            // shareText is always empty, so the base text is used. With extra empty, title "A",
            // description "B" and URL "u" give "A\nB\nu".
            val text = if (shareText.isEmpty()) super.shareExtra() else shareText
            return "$text\n$shareUrl"
        }

        override fun toString(): String {
            return "WebSharePayload(shareType=$shareType, shareExtra='${shareExtra()}', shareUrl='$shareUrl', shareLinkUuid='$shareLinkUuid') ${super.toString()}"
        }
    }


}
