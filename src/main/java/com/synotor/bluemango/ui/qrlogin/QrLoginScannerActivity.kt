/*
 * Scans QR codes with the camera, parses each into a login token and opens a web confirmation
 * page, then either rescans or closes depending on what that page returns. The flags scanHandled
 * and nextScanAllowedAt control which decode callbacks are acted on. The result handler, onResume
 * and the scan callback each finish the activity if the session no longer matches the user
 * captured in onCreate or the revision passed in the intent. Camera permission is requested
 * automatically at most once, remembered in shared preferences. updateScannerUi sets the views and
 * pauses or resumes the scanner from permission and scan state.
 */
package com.synotor.bluemango.ui.qrlogin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityQrLoginScannerBinding
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.BlueMangoRoutes
import org.json.JSONObject
import parsing.QrLoginCodeParser
import com.bytedance.applog.tracker.ClickTracker

class QrLoginScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrLoginScannerBinding
    /**
     * True from an accepted scan until the web page asks to rescan; while set, decode callbacks
     * are dropped and updateScannerUi keeps the scanner paused.
     */
    private var scanHandled = false
    // Scan results are ignored until this elapsed-realtime timestamp
    private var nextScanAllowedAt = 0L
    /**
     * Captured in onCreate so a later change of logged-in user makes isSessionValid fail and the
     * activity finish.
     */
    private var userUuid: String? = null
    /**
     * True only while the automatic request from onCreate is pending; it picks the request texts
     * and hides the settings and back buttons.
     */
    private var permissionRequesting = false

    private val webLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (!isSessionValid()) {
            finish()
            return@registerForActivityResult
        }
        // A missing extra parses as an empty object and bad JSON becomes null; neither matches
        // below, so both finish the activity.
        val desktopQrAction = runCatching {
            JSONObject(result.data?.getStringExtra("demo_to_class_result") ?: "{}")
                .optString("desktop_qr_action")
        }.getOrNull()
        if (desktopQrAction == "rescan" || desktopQrAction == "scan_failed") {
            scanHandled = false
            // For example, scan_failed at elapsed time 10,000 ms ignores scans until 12,000 ms,
            // while rescan resumes at 10,500 ms.
            nextScanAllowedAt = SystemClock.elapsedRealtime() + if (desktopQrAction == "scan_failed") 2_000L else 500L
            binding.scanHintText.setText(
                if (desktopQrAction == "scan_failed") R.string.qr_login_connection_failed
                else R.string.qr_login_hint
            )
            updateScannerUi(hasCameraPermission())
        } else {
            finish()
        }
    }

    /**
     * A missing session_revision extra reads as -1, which passes only if GuestLoginGate.counter is
     * also -1.
     */
    private fun isSessionValid() = getSession().isLoggedIn() &&
        userUuid != null && userUuid == getSession().getCurrentUser()?.uuid &&
        intent.getLongExtra("session_revision", -1L) == GuestLoginGate.counter

    private fun getSession() = MainApplication.getInstance().component.appRepository

    private fun hasCameraPermission() = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED

    private fun onCloseClicked(view: View) {
        ClickTracker.trackClick(view)
        finish()
    }

    private fun onBackClicked(view: View) {
        ClickTracker.trackClick(view)
        finish()
    }

    private fun openAppSettings(view: View) {
        ClickTracker.trackClick(view)
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName")
            )
        )
    }

    private fun adjustViewFinderSize() {
        // For example, at density 2.0 the cap is 424 px; with a root width of 600 px the
        // width-based size is 384, so the frame becomes 384 by 384.
        val maxSize = (212 * resources.displayMetrics.density).toInt()
        val containerBasedSize = (binding.root.width * 0.64).toInt()
        val size = minOf(maxSize, containerBasedSize)
        binding.scanFrame.layoutParams = binding.scanFrame.layoutParams.apply {
            width = size
            height = size
        }
    }

    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        permissionRequesting = false
        updateScannerUi(it)
    }

    private fun updateScannerUi(hasPermission: Boolean) {
        binding.cameraSurface.isVisible = hasPermission
        binding.permissionSurface.isGone = hasPermission
        // The title and hint show the request wording while the dialog is pending and the denied
        // wording otherwise.
        binding.permissionTitleText.setText(if (permissionRequesting) R.string.qr_login_camera_request else R.string.qr_login_camera_denied)
        binding.permissionHintText.setText(if (permissionRequesting) R.string.qr_login_camera_purpose else R.string.qr_login_camera_required)
        binding.cameraSettingsButton.isVisible = !permissionRequesting
        binding.permissionBackButton.isVisible = !permissionRequesting
        // The scanner runs only with permission and no scan awaiting a web result; any other state
        // pauses it.
        if (hasPermission && !scanHandled) {
            binding.scanner.resume()
        } else {
            binding.scanner.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrLoginScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        userUuid = getSession().getCurrentUser()?.uuid
        window.statusBarColor = Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        binding.closeScannerButton.setOnClickListener { onCloseClicked(it) }
        binding.permissionBackButton.setOnClickListener { onBackClicked(it) }
        binding.cameraSettingsButton.setOnClickListener { openAppSettings(it) }
        binding.scanner.viewFinder.isGone = true
        binding.scanner.setStatusText("")
        binding.scanner.barcodeView.marginFraction = 0.0
        // Posted so it runs after layout, when the root width is no longer zero.
        binding.root.post { adjustViewFinderSize() }
        binding.scanner.barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        binding.scanner.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                // Callbacks keep arriving while the scanner runs, so repeats, finishing and the
                // cooldown window are filtered here.
                if (scanHandled || isFinishing || SystemClock.elapsedRealtime() < nextScanAllowedAt) return
                val token = QrLoginCodeParser.parse(result.text)
                // An unparsable code only changes the hint text; scanning continues.
                if (token == null) {
                    binding.scanHintText.setText(R.string.qr_login_invalid)
                    return
                }
                // Set before pausing and launching so that further decode callbacks cannot launch
                // the page twice.
                scanHandled = true
                binding.scanner.pause()
                if (!isSessionValid()) {
                    finish()
                    return
                }
                // The page's answer comes back through webLauncher, which decides between
                // rescanning and finishing.
                webLauncher.launch(
                    Intent(this@QrLoginScannerActivity, WebActivity::class.java)
                        .putExtra("url", BlueMangoRoutes.getDesktopLoginConfirmUrl(token) + "&scanner_return=1")
                        .putExtra("token", getSession().accessToken)
                        .putExtra("show_intent_title", false)
                        .putExtra("desktop_qr_scanner", true)
                )
            }
        })
        val prefs = getSharedPreferences("qr_login_camera", MODE_PRIVATE)
        if (hasCameraPermission()) {
            // Marking the request once permission is granted means a later revocation shows the
            // denied surface instead of prompting again.
            prefs.edit { putBoolean("requested", true) }
        } else if (!prefs.getBoolean("requested", false) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            prefs.edit { putBoolean("requested", true) }
            permissionRequesting = true
            updateScannerUi(false)
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs after returning from the settings screen, so a newly granted permission starts
        // the scanner.
        if (!isSessionValid()) {
            finish()
            return
        }
        updateScannerUi(hasCameraPermission())
    }

    override fun onPause() {
        // The camera is paused before the superclass call so it is released whenever the activity
        // leaves the foreground.
        binding.scanner.pause()
        super.onPause()
    }
}
