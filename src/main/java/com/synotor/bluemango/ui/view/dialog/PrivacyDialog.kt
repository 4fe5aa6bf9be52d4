/*
 * Shows a fixed-width, non-cancelable consent dialog whose message text contains two tappable
 * links, and passes the user's agree or disagree choice to a DialogListener. onCreate inflates the
 * layout, finds the two buttons and the text view, and wires the buttons. It then calls
 * setupContent, which formats the message and places the two link spans over the inserted words.
 * Each span's tap opens WebActivity through openPrivacyPage or openServicePage.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.TextView
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.UiUtil
import com.bytedance.applog.tracker.ClickTracker

class PrivacyDialog(
    context: Context,
    private val dialogListener: DialogListener
) : Dialog(context) {

    private var agreeButton: Button? = null
    private var disagreeButton: Button? = null
    private var contentText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Neither an outside touch nor the back key closes the dialog, so in this class only the
        // agree button dismisses it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Fixes the width at 300 dp converted to pixels and lets the height follow the content.
        window?.setLayout(UiUtil.dpToPx(300.0f).toInt(), LayoutParams.WRAP_CONTENT)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        agreeButton = window?.decorView?.findViewById(R.id.btnAgree)
        disagreeButton = window?.decorView?.findViewById(R.id.btnDisagree)
        contentText = window?.decorView?.findViewById(R.id.tvPrivacyContent)
        agreeButton?.setOnClickListener { view: View? ->
            onAgreeClick(
                this, view!!
            )
        }
        disagreeButton?.setOnClickListener { view: View? ->
            onDisagreeClick(
                this, view!!
            )
        }
        setupContent()
    }


    private fun setupContent() {
        val contentMessage = context.getString(R.string.privacy_dialog_content)
        val privacyLink = context.getString(R.string.privacy)
        val serviceLink = context.getString(R.string.login_page_service_link)
        // The message resource must hold two placeholders, which are filled in order with the
        // privacy link word and then the service link word.
        val messageText = String.format(contentMessage, privacyLink, serviceLink)
        val spannableText: SpannableString = SpannableString(messageText)

        // Link positions are derived from the '%' placeholders in the unformatted message
        val privacyIndex = contentMessage.indexOf('%')
        // Span offsets assume each placeholder is exactly two characters, such as %s. The privacy
        // span starts where the first placeholder was. The second placeholder moves right by the
        // privacy text length minus its two placeholder characters. Example: "Read %s and %s."
        // with "Privacy" and "Service" gives privacyStart 5 and privacyLinkStart 12. The second
        // '%' is at 12, so serviceStart is 12 + 7 - 2 = 17 and serviceLinkEnd is 24, matching
        // "Service" in "Read Privacy and Service.".
        val privacyStart = privacyIndex
        val privacyLinkStart = privacyStart.plus(privacyLink.length)
        val serviceStart = contentMessage.indexOf('%', privacyStart + 1) + privacyLink.length - 2
        val serviceLinkEnd = serviceStart + serviceLink.length

        // 设置 "隐私政策" 的点击事件
        spannableText.setSpan(
            PrivacyLinkSpan(), privacyStart, privacyLinkStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // 设置 "服务协议" 的点击事件
        spannableText.setSpan(
            ServiceLinkSpan(), serviceStart, serviceLinkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        contentText?.text = spannableText
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not open.
        contentText?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onPrivacyLinkClick(dialog: PrivacyDialog) {
        dialog.openPrivacyPage()
    }

    private fun onServiceLinkClick(dialog: PrivacyDialog) {
        dialog.openServicePage()
    }

    /**
     * Records the click and notifies the listener before dismissing, so the listener runs while
     * the dialog is still showing.
     */
    private fun onAgreeClick(dialog: PrivacyDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.dialogListener.onAgree(view)
        dialog.dismiss()
    }

    /**
     * Unlike agree, this leaves the dialog showing.
     */
    private fun onDisagreeClick(dialog: PrivacyDialog, view: View) {
        ClickTracker.trackViewClick(view)
        dialog.dialogListener.onDisagree(view)
    }

    /**
     * Fills the privacy policy URL template with the DateUtils.getChannel value and opens it in
     * WebActivity. The URL goes in the "url" extra, and "show_intent_title" is set to false.
     */
    private fun openPrivacyPage() {
        val url = String.format(ServerUrls.getPrivacyPolicyUrl(), DateUtils.getChannel())
        // 创建跳转页面的 Intent
        val intent = Intent(context, WebActivity::class.java)
        intent.type = "privacy"
        intent.putExtra("url", url)
        intent.putExtra("show_intent_title", false)
        context.startActivity(intent)
    }

    private fun openServicePage() {
        val domesticServiceUrl = ServerUrls.getTermsOfServiceUrl()
        val url = String.format(domesticServiceUrl, DateUtils.getChannel())
        val intent = Intent(context, WebActivity::class.java)
        intent.type = "privacy"
        intent.putExtra("url", url)
        intent.putExtra("show_intent_title", false)
        context.startActivity(intent)
    }

    interface DialogListener {
        fun onAgree(view: View)
        fun onDisagree(view: View)
    }

    inner class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(view: View) {
            onPrivacyLinkClick(this@PrivacyDialog)
        }

        /**
         * super.updateDrawState applies the default link color and underline. Both are then
         * replaced, so the link shows in colorPrimary with no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }

    inner class ServiceLinkSpan : ClickableSpan() {
        override fun onClick(view: View) {
            onServiceLinkClick(this@PrivacyDialog)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }
}
