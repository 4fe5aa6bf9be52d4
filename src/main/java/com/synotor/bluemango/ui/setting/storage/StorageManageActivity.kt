/*
 * Runs the storage settings screen, with an auto-cleanup switch and an audio cache row that shows
 * its size. Listeners on the switch decide when the view model stores the setting. The cache row
 * opens a confirm dialog that clears the cache and then recomputes the label.
 */
package com.synotor.bluemango.ui.setting.storage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityStorageManageBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.util.AnalyticsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bytedance.applog.tracker.ClickTracker

class StorageManageActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityStorageManageBinding
    override val viewModel: StorageViewModel by viewModels()
    /**
     * Last size text shown. It starts as "0KB", so a clear requested before the first size arrives
     * does nothing.
     */
    private var cacheSize = "0KB"

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        val switchView = binding.switchAutoCleanup
        switchView.isChecked = viewModel.isAutoCleanEnabled()

        // Turning auto cleanup on needs confirmation first; turning it off goes through the click listener
        binding.switchAutoCleanup.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Consuming the down event while the switch is off stops it from toggling itself,
                // so it only turns on through the dialog's confirm button.
                if (!switchView.isChecked) {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.my_tabBar_setting_automatic_clean_content)
                        .setPositiveButton(R.string.my_tabBar_setting_automatic_clean_ok) { dialog, which ->
                            ClickTracker.trackDialogClick(dialog, which)
                            // Setting isChecked in code does not fire onClick, so the setting has
                            // to be stored here directly.
                            switchView.isChecked = true
                            viewModel.setAutoCleanEnabled(true)
                        }
                        .setNegativeButton(R.string.my_tabBar_setting_automatic_clean_cancel, null)
                        .show()
                    return@setOnTouchListener true
                }
                // When the switch is already on, the touch falls through to a normal toggle, and
                // onClick stores the new off state.
                return@setOnTouchListener false
            }
            false
        }

        binding.switchAutoCleanup.setOnClickListener(this)
        binding.clRemoveAudioCache.setOnClickListener(this)

        updateCacheSize()
    }

    private fun updateCacheSize() {
        // The size is computed on the IO dispatcher inside the view model, then written to the
        // label on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            cacheSize = viewModel.calculateCacheSize()
            binding.audioCacheSizeText.text = cacheSize
        }
    }

    private fun showClearCacheDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.my_tabBar_setting_audio_cache_content))
            .setPositiveButton(R.string.alert_default_ok) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                clearCache()
            }
            .setNegativeButton(R.string.alert_default_cancel, null)
            .show()
    }

    private fun clearCache() {
        // Nothing cached yet
        if (cacheSize.startsWith("0")) {
            return
        }
        // Sizes under 1024 bytes format as "0KB" and return above, so the event is sent only for a
        // non-zero label.
        AnalyticsEvents.instance.sendEvent(this, "settings_clear_media")
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.clearCache()
            // Recomputing refreshes the label and also updates the text checked above.
            updateCacheSize()
        }
    }

    protected fun initContent() {
        initStatusAndToolbar()
        initViews()
    }

    override fun onClick(view: View?) {
        ClickTracker.trackClick(view)
        if (view?.id == R.id.switchAutoCleanup) {
            // The switch has already toggled by the time onClick runs, so isChecked holds the new
            // state.
            viewModel.setAutoCleanEnabled(binding.switchAutoCleanup.isChecked)
            AnalyticsEvents.instance.sendEvent(this, "settings_automatic_clean", mapOf("state" to if (viewModel.isAutoCleanEnabled()) "on" else "off"))
        } else if (view?.id == R.id.clRemoveAudioCache) {
            showClearCacheDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = inflateContent(R.layout.activity_storage_manage)
        setContentView(rootView)
        // initViews reads the binding, so it must be set before initContent runs.
        binding = ActivityStorageManageBinding.bind(rootView.findViewById(com.synotor.bluemango.android.R.id.container))
        initContent()
    }
}
