/*
 * Shows a checklist of three permissions: microphone, camera and drawing over other apps. It
 * restyles each granted item and closes once all three are held. initViews binds the three
 * included item layouts and their click handlers. refreshPermissionState then re-reads the current
 * grants and switches each granted row to its success look. Tapping a row either requests the
 * runtime permission through PermissionHelper or opens the system overlay settings screen. A
 * runtime grant re-runs refreshPermissionState. When all three are granted, it tracks an analytics
 * event, calls PermissionPassCallback.onAllGranted and dismisses.
 */
package com.synotor.bluemango.ui.view.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.DialogPermissionDetectionBinding
import com.synotor.bluemango.databinding.DialogPermissionDetectionItemBinding
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.UiUtil
import com.bytedance.applog.tracker.ClickTracker

class PermissionDetectionDialog(private val fragmentActivity: FragmentActivity, private val onVideoClassPermissionCallback: PermissionPassCallback) :
    ActivityDialog(fragmentActivity) {

    /**
     * Called once refreshPermissionState finds all three permissions granted, just before the
     * dialog dismisses.
     */
    interface PermissionPassCallback {
        fun onAllGranted()
    }

    /**
     * The three item bindings are assigned in initViews. Any show*Granted or
     * refreshPermissionState call before that throws UninitializedPropertyAccessException.
     */
    private lateinit var micBinding: DialogPermissionDetectionItemBinding
    private lateinit var cameraBinding: DialogPermissionDetectionItemBinding
    private lateinit var windowBinding: DialogPermissionDetectionItemBinding

    private val binding by lazy {
        inflateBinding()
    }

    private fun inflateBinding(): DialogPermissionDetectionBinding {
        return DialogPermissionDetectionBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Only logs. The camera row keeps its click listener, so the user can tap it again to retry.
     */
    private fun onCameraPermissionDenied(denyList: List<String>) {
        Logger.info("camera permission denied for class.")
    }


    private fun onFloatWindowClick(it: View) {
        ClickTracker.track(it)
        requestFloatWindowPermission()
    }

    /**
     * Opens the system screen for this app's overlay permission, using a package: URI built from
     * the activity's package name. No grant callback comes back to the dialog, so the window row
     * only updates when refreshPermissionState is called again.
     */
    private fun requestFloatWindowPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.parse("package:${fragmentActivity.packageName}")
        // The result is delivered to the hosting activity
        fragmentActivity.startActivityForResult(intent, 32)
        Logger.info("permission request floating window.")
    }

    /**
     * Each show*Granted method gives its row the success colour, icons and background, and removes
     * the click listener so a granted permission cannot be requested again.
     */
    private fun showCameraGranted() {
        cameraBinding.nameView.setTextColor(UiUtil.getColorCompat(R.color.bg_detection_adopt))
        cameraBinding.iconView.setImageResource(R.drawable.camera_success)
        cameraBinding.stateView.setImageResource(R.drawable.permission_success)
        cameraBinding.root.setBackgroundResource(R.drawable.bg_rectangle_radius_empty_cyan_8)
        cameraBinding.root.setOnClickListener(null)
    }

    private fun showWindowGranted() {
        windowBinding.nameView.setTextColor(UiUtil.getColorCompat(R.color.bg_detection_adopt))
        windowBinding.iconView.setImageResource(R.drawable.floating_windows_success)
        windowBinding.stateView.setImageResource(R.drawable.permission_success)
        windowBinding.root.setBackgroundResource(R.drawable.bg_rectangle_radius_empty_cyan_8)
        windowBinding.root.setOnClickListener(null)
    }

    private fun showMicGranted() {
        micBinding.nameView.setTextColor(UiUtil.getColorCompat(R.color.bg_detection_adopt))
        micBinding.iconView.setImageResource(R.drawable.microphone_success)
        micBinding.stateView.setImageResource(R.drawable.permission_success)
        micBinding.root.setBackgroundResource(R.drawable.bg_rectangle_radius_empty_cyan_8)
        micBinding.root.setOnClickListener(null)
    }


    private fun hasMicPermission(): Boolean {
        return PermissionHelper.hasAudio(fragmentActivity)
    }

    private fun hasCameraPermission(): Boolean {
        return PermissionHelper.hasCamera(fragmentActivity)
    }

    private fun hasWindowPermission(): Boolean {
        return PermissionHelper.canDrawOverlays(fragmentActivity)
    }

    /**
     * Queries each permission afresh rather than reading cached state, so it reflects grants made
     * outside the dialog too.
     */
    private fun isAllPermissionsGranted(): Boolean {
        return hasMicPermission() && hasCameraPermission() && hasWindowPermission()
    }


    /**
     * Must run before refreshPermissionState, because it assigns the lateinit item bindings and
     * sets the default not-granted icons and labels that the success styling later replaces.
     */
    private fun initViews() {
        micBinding = binding.includeMicPermission
        cameraBinding = binding.includeCameraPermission
        windowBinding = binding.includeFloatWindowPermission

        micBinding.nameView.setText(R.string.video_call_pretest_auth_micro_permission)
        micBinding.iconView.setImageResource(R.drawable.microphone)
        micBinding.root.setOnClickListener { onMicClick(it) }

        cameraBinding.nameView.setText(R.string.video_call_pretest_auth_camera_permission)
        cameraBinding.iconView.setImageResource(R.drawable.camera)
        cameraBinding.root.setOnClickListener { onCameraClick(it) }

        windowBinding.nameView.setText(R.string.video_call_pretest_auth_window_permission)
        windowBinding.iconView.setImageResource(R.drawable.floating_windows)
        windowBinding.root.setOnClickListener { onFloatWindowClick(it) }

        Logger.info("permission check dialog init view, state = [mic: ${hasMicPermission()}], [camera: ${hasCameraPermission()}], [window: ${hasWindowPermission()}]")
    }

    private fun onMicClick(it: View) {
        ClickTracker.track(it)
        // The PermissionBuilder lambda receives the builder as this. requestMicCallback attaches
        // the granted and denied handlers to it before the request runs.
        PermissionHelper.requestRecordAudioPermission(fragmentActivity, PermissionBuilder { requestMicCallback(this) })
    }

    private fun requestMicCallback(builder: PermissionBuilder) {
        builder.setOnGranted { onMicPermissionGranted() }
        builder.setOnDenied { denyList -> onMicPermissionDenied(denyList) }
    }

    private fun onMicPermissionGranted() {
        refreshPermissionState()
    }

    /**
     * A denial only logs, and the mic row stays tappable for another attempt.
     */
    private fun onMicPermissionDenied(denyList: List<String>) {
        Logger.info("audio permission denied for class.")
    }


    private fun onCameraClick(it: View) {
        ClickTracker.track(it)
        PermissionHelper.requestCameraPermission(fragmentActivity, PermissionBuilder { requestCameraCallback(this) })
    }

    private fun requestCameraCallback(builder: PermissionBuilder) {
        builder.setOnGranted { onCameraPermissionGranted() }
        builder.setOnDenied { denyList -> onCameraPermissionDenied(denyList) }
    }


    private fun onCameraPermissionGranted() {
        refreshPermissionState()
    }


    /**
     * Public, so the dialog's rows can be brought up to date after a grant it did not observe,
     * such as the overlay settings screen. Rows only move to the granted look and are never reset.
     * If everything is already granted when onCreate runs, onAllGranted fires and the dialog
     * dismisses immediately.
     */
    fun refreshPermissionState() {
        Logger.info("permission check state, state = [mic: ${hasMicPermission()}], [camera: ${hasCameraPermission()}], [window: ${hasWindowPermission()}]")
        if (PermissionHelper.hasAudio(fragmentActivity)) {
            showMicGranted()
        }
        if (PermissionHelper.hasCamera(fragmentActivity)) {
            showCameraGranted()
        }
        if (PermissionHelper.canDrawOverlays(fragmentActivity)) {
            showWindowGranted()
        }
        if (isAllPermissionsGranted()) {
            binding.permissionStart.setImageResource(R.drawable.permission_all_success)
            binding.passDetection.setTextColor(UiUtil.getColorCompat(R.color.bg_detection_adopt))
            binding.permissionResults.setText(R.string.video_call_pretest_auth_pass)
            AnalyticsEvents.trackEvent(fragmentActivity, "live_pertest_auth_finish")
            onVideoClassPermissionCallback.onAllGranted()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val width = ScreenHelper.getScreenWidth()
        val height = ScreenHelper.getScreenHeight()
        // In portrait the height is half the screen: on a 1080×2340 screen that is 2340 / 2 = 1170
        // px. In landscape (width ≥ height) the window wraps its content.
        window?.setLayout(
            ScreenHelper.getPreferredWidth(),
            if (width < height) height / 2 else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setWindowAnimations(R.style.NotAnimation)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)
        // Not cancelable, so the dialog leaves the screen through dismiss calls such as the one
        // when all permissions pass.
        setCancelable(false)
        AnalyticsEvents.trackEvent(fragmentActivity, "live_pretest_auth_show")
        initViews()
        refreshPermissionState()
    }

}
