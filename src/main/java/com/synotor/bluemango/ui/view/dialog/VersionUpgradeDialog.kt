/*
 * Shows an upgrade prompt whose title, text and behaviour come from the stored ClientConfig, and
 * counts how often a normal prompt is closed. The config and its displayCount are read once at
 * construction, which also triggers the lazy repository lookup. With alertType "normal" the user
 * can cancel, and the dialog closes after the store opens. With "force" the cancel view is hidden
 * and the dialog stays up.
 */
package com.synotor.bluemango.ui.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.ClientConfig
import com.synotor.bluemango.databinding.DialogVersionUpgradeBinding
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DateUtils
import com.bytedance.applog.tracker.ClickTracker

class VersionUpgradeDialog(private val hostActivity: Activity) : AlertDialog(hostActivity) {

    private val dataRepository by lazy {
        MainApplication.getInstance().component.appRepository
    }
    private val clientConfig: ClientConfig = dataRepository.getClientConfig()
    /**
     * Snapshot taken at construction; closing writes it plus one, so a stored count of 2 becomes
     * 3.
     */
    private val displayCount = clientConfig.displayCount

    private val binding: DialogVersionUpgradeBinding by lazy {
        DialogVersionUpgradeBinding.inflate(
            layoutInflater, null, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setCancelable(false)
        bindViews()
    }

    private fun bindViews() {
        binding.titleView.text = clientConfig.updateTitle
        binding.descView.text = clientConfig.updateDesc
        // For any other alertType the cancel view stays visible but gets no click listener.
        if (clientConfig.alertType == "normal") {
            binding.cancelView.setOnClickListener { v: View -> onCancelClick(this, v) }
        } else if (clientConfig.alertType == "force") {
            binding.cancelView.visibility = View.GONE
        }

        binding.upgradeView.setOnClickListener { v: View -> onUpgradeClick(this, v) }
    }

    private fun onCancelClick(dialog: VersionUpgradeDialog, v: View) {
        ClickTracker.trackViewClick(v)
        AnalyticsEvents.trackEvent(
            dialog.hostActivity, "alert_update_cancel"
        )
        dialog.clientConfig.setDisplayCount(dialog.displayCount + 1)
        dialog.dataRepository.saveClientConfig(dialog.clientConfig)
        dialog.dismiss()
    }

    private fun onUpgradeClick(dialog: VersionUpgradeDialog, v: View) {
        ClickTracker.trackViewClick(v)
        AnalyticsEvents.trackEvent(
            dialog.hostActivity, "alert_update_goto_appStore"
        )
        DateUtils.goToMarket(dialog.hostActivity)
        // A forced prompt is neither dismissed nor counted here, so it stays showing after the
        // store is opened.
        if (dialog.clientConfig.alertType == "normal") {
            dialog.dismiss()
            dialog.clientConfig.setDisplayCount(dialog.displayCount + 1)
            dialog.dataRepository.saveClientConfig(dialog.clientConfig)
        }
    }
}
