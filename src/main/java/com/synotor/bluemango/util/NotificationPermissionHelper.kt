/*
 * Drives the flow for turning on app notifications from a FragmentActivity and reports the outcome
 * through a Boolean callback. ensureNotifications first shows a two-button pre-prompt, and only
 * the right button hands off to enableNotifications. enableNotifications then reports success at
 * once, opens the notification settings page, or adds a headless PermissionFragment that asks for
 * POST_NOTIFICATIONS when it resumes. The fragment's result goes to handleSmartResult, which
 * checks the enabled state again and chooses between the settings page and accepting the refusal.
 */
package com.synotor.bluemango.util

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.synotor.bluemango.ui.view.dialog.DefaultDialog
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker

object NotificationPermissionHelper {

    /**
     * Default callback for enableNotifications, so callers that don't need the outcome can omit
     * it; the value is ignored.
     */
    private fun noOp(granted: Boolean) {}

    // --- Smart Enable ---

    fun enableNotifications(activity: FragmentActivity, onResult: (Boolean) -> Unit = ::noOp) {
        if (areNotificationsEnabled2(activity)) {
            onResult(true)
            return
        }

        // Reached only when notifications are off. Below API 33 isPermissionDenied is false, and
        // on 33+ it is false when the permission is already held, so the system dialog can't help;
        // the settings page opens and false is reported without waiting for the user.
        if (!isPermissionDenied(activity)) {
            Timber.i("NotificationPermissionHelper enableSmart: system dialog not applicable, jumping to settings")
            openNotificationSettings(activity)
            onResult(false)
            return
        }

        // Check if user has previously denied (shouldShowRequestPermissionRationale returns true after first denial)
        val previouslyDenied = ActivityCompat.shouldShowRequestPermissionRationale(
            activity, Manifest.permission.POST_NOTIFICATIONS
        )
        // The rationale flag is read before the request so that handleSmartResult can compare it
        // with the value after the dialog closes.
        requestPermissionViaFragment(activity) { granted ->
            handleSmartResult(activity, onResult, previouslyDenied, granted)
        }
    }

    private fun handleSmartResult(
        activity: FragmentActivity,
        onResult: (Boolean) -> Unit,
        previouslyDenied: Boolean,
        granted: Boolean
    ) {
        if (granted) {
            // Granting the runtime permission does not by itself make areNotificationsEnabled
            // true, so the state is checked again.
            if (areNotificationsEnabled2(activity)) {
                Timber.i("NotificationPermissionHelper enableSmart: granted")
                onResult(true)
            } else {
                // Permission granted but importance NONE -> only settings page can fix
                Timber.i("NotificationPermissionHelper enableSmart: granted but importance=NONE, jumping to settings")
                openNotificationSettings(activity)
                onResult(false)
            }
        } else {
            // If no rationale was wanted before or after the request, the system dialog
            // was likely not shown, so fall back to the settings page.
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.POST_NOTIFICATIONS
            )
            // If either flag is true, the refusal is taken as the user's choice; for example,
            // previouslyDenied true with showRationale false takes the else branch and leaves the
            // settings page closed.
            if (!previouslyDenied && !showRationale) {
                Timber.i("NotificationPermissionHelper enableSmart: silent fail, jumping to settings as backup")
                openNotificationSettings(activity)
            } else {
                Timber.i("NotificationPermissionHelper enableSmart: user denied at system dialog, respect choice")
            }
            onResult(false)
        }
    }

    // --- Ensure ---

    fun ensureNotifications(activity: FragmentActivity, onResult: (Boolean) -> Unit) {
        if (areNotificationsEnabled2(activity)) {
            Timber.i("NotificationPermissionHelper ensure: already enabled")
            onResult(true)
            return
        }
        showPrePromptDialog(activity) { accepted ->
            onPrePromptResult(activity, onResult, accepted)
        }
    }

    private fun onPrePromptResult(activity: FragmentActivity, onResult: (Boolean) -> Unit, accepted: Boolean) {
        if (accepted) {
            // Accepting re-enters enableNotifications, which repeats the enabled check before
            // choosing between the permission request and the settings page.
            enableNotifications(activity, onResult)
        } else {
            onResult(false)
        }
    }

    // --- Helpers ---

    fun areNotificationsEnabled2(activity: FragmentActivity): Boolean =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()

    fun isPermissionDenied(activity: FragmentActivity): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions are never
        // reported as denied.
        if (Build.VERSION.SDK_INT < 33) return false
        return ContextCompat.checkSelfPermission(
            activity, Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
    }

    private fun openNotificationSettings(activity: FragmentActivity) {
        try {
            // Only ActivityNotFoundException is caught here; callers report false after this
            // returns, whether or not a settings screen opened.
            NotificationUtils.openChannelSettings(activity)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "NotificationPermissionHelper cannot resolve notification settings intent")
        }
    }

    private fun requestPermissionViaFragment(
        activity: FragmentActivity,
        callback: (Boolean) -> Unit
    ) {
        val fm = activity.supportFragmentManager
        // Any fragment left under the same tag is removed first, so at most one request fragment
        // with this tag is attached at a time.
        fm.findFragmentByTag("notification_permission_fragment")?.let {
            fm.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }

        val fragment = PermissionFragment()
        fragment.setResultCallback(callback)
        // The add runs synchronously and does not throw if the activity state is already saved;
        // the fragment has no view and starts its request from onResume.
        fm.beginTransaction().add(fragment, "notification_permission_fragment").commitNowAllowingStateLoss()
    }

    // --- Pre-prompt Dialog ---

    private fun showPrePromptDialog(activity: FragmentActivity, onResult: (Boolean) -> Unit) {
        try {
            val dialog = DefaultDialog(activity)
            dialog.setTitle(activity.getString(com.synotor.bluemango.android.R.string.alert_open_notification_title_anroid))
            dialog.setMessage(activity.getString(com.synotor.bluemango.android.R.string.alert_open_notification_content_anroid))
            dialog.setLeftButtonListener {
                onResult(false)
            }
            dialog.setRightButtonListener {
                onResult(true)
            }
            dialog.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog counts as a refusal, so the caller
            // still gets an answer.
            Timber.w(e, "NotificationPermissionHelper showPrePromptDialog failed")
            onResult(false)
        }
    }

    class PermissionFragment : Fragment() {
        private var resultCallback: ((Boolean) -> Unit)? = null
        /**
         * Stops the request from being launched again each time the fragment resumes, such as
         * after the system dialog closes.
         */
        private var launched = false

        /**
         * Registered in a property initializer so that registration happens during construction,
         * before the fragment is created, as the Activity Result API requires.
         */
        private val permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            Timber.i("NotificationPermissionHelper permission result: granted=$granted")
            resultCallback?.invoke(granted)
            // The callback is cleared after one use so that a later result can't reach the caller
            // twice; the fragment then removes itself because its only job is done.
            resultCallback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        fun setResultCallback(callback: (Boolean) -> Unit) {
            this.resultCallback = callback
        }

        // Lifecycle callbacks are forwarded to Tracker before the framework handles them.
        override fun onResume() {
            Tracker.onResume(this)
            super.onResume()
            // Launch the permission request only once.
            if (!launched) {
                launched = true
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        override fun onHiddenChanged(hidden: Boolean) {
            Tracker.onHiddenChanged(this, hidden)
            super.onHiddenChanged(hidden)
        }

        override fun onPause() {
            Tracker.onPause(this)
            super.onPause()
        }

        @Deprecated("Deprecated in Java")
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            Tracker.setUserVisibleHint(this, isVisibleToUser)
            super.setUserVisibleHint(isVisibleToUser)
        }
    }
}
