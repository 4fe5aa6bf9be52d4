/*
 * Shows a customer-service QR code with a title, an optional description and a hint, and lets the
 * user save the image to the gallery. The companion builds two preset variants, account deletion
 * ("normal") and purchase failure ("vip"). Each checks the context, fills the text views, calls
 * loadQrCode and shows the dialog. loadQrCode asks Glide for the configured URL or a bundled
 * drawable. The Glide listener keeps the loaded bitmap in qrBitmap, which the save button writes
 * out under a name built in qrCodeTag.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.DialogQrCodeLayoutBinding
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.applySpan
import com.bumptech.glide.request.target.Target
import app.data.AppRepository
import com.bytedance.applog.tracker.ClickTracker
import kotlin.math.min

class QrCodeDialog(context: Context, private val dataManager: AppRepository) : Dialog(context) {

    /**
     * titleView, descView and hintView read this during construction, so the layout is inflated in
     * the constructor and the companion can set texts before show().
     */
    private val binding by lazy {
        DialogQrCodeLayoutBinding.inflate(layoutInflater)
    }

    companion object QrCodeDialogHelper {
        /**
         * If the context is not valid, nothing is shown. The contact-service string is inserted
         * into the description and also passed as the text to highlight within it.
         */
        fun showAccountDeleteDialog(context: Context, dataManager: AppRepository, reason: String) {
            if (!DeviceUtils.isContextValid(context)) {
                Logger.warn("QrCodeDialog: Context invalid, cancel show account delete dialog")
                return
            }
            val desc = context.getString(
                R.string.account_delete_teacher_property_desc,
                context.getString(R.string.function_contact_service)
            )
            val descHighlight = context.getString(R.string.function_contact_service)
            val descSpan = desc.applySpan(
                descHighlight,
                ForegroundColorSpan(context.getColor(R.color.all_general_text)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val dialog = QrCodeDialog(context, dataManager)
            dialog.titleView.text = reason
            dialog.titleView.setTextSize(16f)
            dialog.titleView.typeface = Typeface.DEFAULT
            dialog.descView.visibility = View.VISIBLE
            dialog.descView.text = descSpan
            dialog.hintView.text = context.getString(R.string.qr_code_save_and_scan)
            dialog.loadQrCode("normal")
            dialog.show()
        }

        /**
         * Purchase-failed variant: bold 18sp title, description hidden, and the styled text goes
         * into hintView instead.
         */
        fun show(context: Context, dataManager: AppRepository) {
            if (!DeviceUtils.isContextValid(context)) {
                Logger.warn("QrCodeDialog: Context invalid, cancel show purchase failed dialog")
                return
            }
            val text = context.getString(R.string.purchase_failed_dialog_desc)
            val emphasisText = context.getString(R.string.purchase_failed_desc_filter)
            val dialog = QrCodeDialog(context, dataManager)
            dialog.titleView.text = context.getString(R.string.purchase_failed_dialog_title)
            dialog.titleView.setTextSize(18f)
            dialog.titleView.typeface = Typeface.DEFAULT_BOLD
            dialog.descView.visibility = View.GONE
            dialog.hintView.text =
                text.applySpan(
                    emphasisText,
                    ForegroundColorSpan(context.getColor(R.color.practice_detail_hint_red)),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            dialog.loadQrCode("vip")
            dialog.show()
        }
    }


    /**
     * The width is 90% of the shorter screen side: on 1080×2340 that is min = 1080, giving 972 px
     * whatever the orientation.
     */
    private fun setupWindow() {
        setCancelable(false)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val width = ScreenHelper.getScreenWidth()
        val height = ScreenHelper.getScreenHeight()
        val preferred = min(width, height)
        window?.setLayout((preferred * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.DefaultDialogAnimation)
        window?.setDimAmount(0.3f)
    }

    /**
     * Stays null until Glide delivers a bitmap, so saving before the image loads only logs an
     * error.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * loadQrCode appends "_" and the type, so one call with "normal" gives "qin_qr_code_normal".
     * This name is passed to saveBitmapToGallery.
     */
    private val qrCodeTag = StringBuilder("qin_qr_code")

    val titleView: TextView = binding.tvQrCodeTitle
    var descView: TextView = binding.tvQrCodeDesc
        private set
    var hintView: TextView = binding.tvQrCodeHint
        private set


    private fun onCloseClick(view: View) {
        ClickTracker.track(view)
        dismiss()
        qrBitmap = null
    }

    /**
     * When qrBitmap is null it returns without dismissing. Otherwise it toasts success or failure
     * and then dismisses either way.
     */
    private fun onSaveClick(v: View) {
        ClickTracker.track(v)
        val bitmap = qrBitmap
        if (bitmap == null) {
            Logger.error("service qr code save failed.")
            return
        }
        val context = context
        if (FileUtils.saveBitmapToGallery(context, bitmap, qrCodeTag.toString())) {
            Toast.makeText(context, context.getString(R.string.action_save_image_alert_title), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, context.getString(R.string.action_save_image_alert_failed), Toast.LENGTH_SHORT)
                .show()
        }
        dismiss()
    }

    /**
     * A non-empty URL from the client config is loaded from the network. Otherwise the type picks
     * the bundled image: "vip" gets the vip drawable and any other value gets the normal one. Both
     * paths use the same listener, so qrBitmap is set the same way.
     */
    fun loadQrCode(type: String) {
        if (!DeviceUtils.isContextValid(context)) {
            Logger.warn("QrCodeDialog: Context invalid, cancel load qr code")
            return
        }
        qrCodeTag.append("_").append(type)
        val qrCodeUrl = dataManager.getClientConfig().getCustomerServiceQrCode(type)
        if (qrCodeUrl.isNotEmpty()) {
            Glide.with(context)
                .asBitmap()
                .load(qrCodeUrl)
                .listener(listener)
                .into(binding.qrCodeView)
            return
        }
        // No configured QR code, use the bundled image instead
        Glide.with(context)
            .asBitmap()
            .load(if (type == "vip") R.drawable.ic_qr_code_vip else R.drawable.ic_qr_code_normal)
            .listener(listener)
            .into(binding.qrCodeView)
    }

    /**
     * Both callbacks return false, so Glide still handles the result itself: it puts the bitmap
     * into qrCodeView or applies its failure handling.
     */
    private val listener = object : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            Logger.error("service qr code show error $e")
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            qrBitmap = resource
            Logger.info("service qr code show success, isFirstRes = ${isFirstResource}, resource = ${resource.byteCount}, qrCodeBitmap = ${qrBitmap?.byteCount}")
            return false
        }
    }

    /**
     * The content view goes in before setupWindow sizes the window. Texts set by the companion
     * before show() are already on the views, because the binding was inflated at construction.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupWindow()
        binding.closeView.setOnClickListener(::onCloseClick)
        binding.saveButton.setOnClickListener(::onSaveClick)
    }

}
