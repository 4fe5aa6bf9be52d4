/*
 * Shows a restriction screen whose texts come from a JSON string passed in the launching intent.
 * onCreate inflates the layout through the base class, binds the views and then fills them. Each
 * text is read from a localized sub-object of the JSON. The description is shown with a tappable
 * link that records the tap and then opens contact.
 */
package com.synotor.bluemango.ui.restriction

import android.os.Bundle
import android.view.View
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityRestrictionBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.IntentUtil
import com.synotor.bluemango.util.setLinkText
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker

class RestrictionActivity : BaseActivity() {

    private lateinit var binding: ActivityRestrictionBinding

    companion object {
        /**
         * Records the tapped view with the click tracker before opening contact, so the tap is
         * logged even if leaving the screen interrupts later work.
         */
        private fun handleDialogClick(activity: RestrictionActivity, it: View) {
            ClickTracker.track(it)
            IntentUtil.openContact(activity)
        }

        fun getTitleText(jsonObj: JSONObject): String {
            // optJSONObject returns null for a missing or non-object key, so an empty object is
            // passed instead of null.
            return DateUtils.getLocalizedString(jsonObj.optJSONObject("title_ML") ?: JSONObject())
        }

        fun getDescriptionText(jsonObj: JSONObject): String {
            return DateUtils.getLocalizedString(jsonObj.optJSONObject("desc_ML") ?: JSONObject())
        }

        fun getLinkText(jsonObj: JSONObject): String {
            return DateUtils.getLocalizedString(jsonObj.optJSONObject("link_ML") ?: JSONObject())
        }

        fun getButtonText(jsonObj: JSONObject): String {
            return DateUtils.getLocalizedString(jsonObj.optJSONObject("button_ML") ?: JSONObject())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateContent(R.layout.activity_restriction))
        // Must run after setContentView, because contentChild is the inflated layout; the lateinit
        // binding is read later in showRestrictionDialog.
        binding = ActivityRestrictionBinding.bind(contentChild)
        showRestrictionDialog()
    }

    protected fun showRestrictionDialog() {
        initStatusAndToolbar()
        val json = intent.getStringExtra("enter_sheet_page_restriction") ?: run {
            showToast(R.string.sheet_open_failed)
            finish()
            // Returns so nothing is rendered on a screen that is already finishing.
            return
        }

        // Malformed extras fall back to an empty object
        val jsonObj = runCatching { JSONObject(json) }.getOrDefault(JSONObject())
        val titleText = getTitleText(jsonObj)
        val contentText = getDescriptionText(jsonObj)
        val linkText = getLinkText(jsonObj)

        binding.dialogTitle.text = titleText
        // The listener runs only when the link part of the text is tapped.
        binding.tvBlDialogContent.setLinkText(
            source = contentText,
            link = linkText,
            listener = { handleDialogClick(this, it) }
        )
    }
}
