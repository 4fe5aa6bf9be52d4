/*
 * A shared base for login screens that turns login repository flows into dialogs, a loading state,
 * keyboard changes and subclass hooks. `onViewCreated` starts one collector per flow on the view's
 * lifecycle scope, and each collector ignores null values and forwards the others to a dialog
 * builder or an open hook (`onPreLogin`, `onPostLogin`, `onPreLogout`). The too-many-devices
 * dialog opens a device page with request code 10, and `onActivityResult` reads that result and
 * may ask the repository to retry the pending login. A lazily built privacy popup and a lazily
 * built feedback alert are each created once and reused for the fragment's lifetime.
 */
package com.synotor.bluemango.ui.login.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseFragment
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.LoginViewModel
import com.synotor.bluemango.ui.login.PrivacyHintPopup
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.InputHelper
import com.synotor.bluemango.util.ServerUrls
import kotlinx.coroutines.launch
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker

/**
 * Subclasses supply the view model; the host activity must be a `LoginMasterActivity`, because the
 * loading and error paths cast to it with `as`.
 */
abstract class BaseLoginFragment(): BaseFragment() {
    /**
     * Every collector and dialog action reaches state through `viewModel.repository`, so the
     * subclass must have this ready before `onViewCreated` runs.
     */
    abstract val viewModel: LoginViewModel
    /**
     * Built on first use from this fragment's inflater and then reused: `shakeAndShowError` shows
     * it at an anchor and `onStop` dismisses it.
     */
    private val binding: PrivacyHintPopup by lazy {
        PrivacyHintPopup(
            layoutInflater
        )
    }

    /**
     * Built once on first show, so its language choice and message stay fixed for the fragment's
     * life even if the locale changes later.
     */
    private val alertDialog: AlertDialog by lazy {
        // A Chinese locale fills the placeholder with the WeChat id string, and every other locale
        // fills it with the email string.
        val msg = if (DateUtils.isChineseLanguage()) {
            getString(R.string.login_feedback_alert, getString(R.string.violy_wx_id))
        } else {
            getString(
                R.string.login_feedback_alert_violy,
                getString(R.string.violy_email)
            )
        }
        // It is not cancelable, so back presses and outside taps leave it open; only the two
        // buttons close it.
        val builder =
            AlertDialog.Builder(requireContext()).setMessage(
                msg
            ).setPositiveButton(R.string.login_feedback_alert_ok) { dialog: DialogInterface, which: Int ->
                onAlertFeedback(dialog, which)
            }
                .setNegativeButton(R.string.alert_default_cancel) { dialog: DialogInterface, which: Int ->
                    onAlertCancel(dialog, which)
                }
                .setCancelable(false)


        builder.create()
    }

    /**
     * override in subclass to handle customized pre-login operation
     */
    open fun onPreLogin() {}


    /**
     * The same dialog instance is reused, so this check keeps a repeated feedback event from
     * calling `show` on a dialog already on screen.
     */
    open fun showAlertDialog() {
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }

    /**
     * override in subclass to handle customized pre-logout operation
     */
    open fun onPreLogout() {}

    /** Stops a running code countdown and restores what it disabled. */
    open fun onReset() {}

    /**
     * A new dialog is made on each call, and its message is the generic error text with the WeChat
     * id appended directly after it.
     */
    private fun showErrorDialog() {
        AlertDialog.Builder(requireContext()).setMessage(
            getString(
                R.string.http_error_app_10000
            ) + getString(R.string.violy_wx_id)
        )
            .setPositiveButton(R.string.alert_default_ok, null).show()
    }

    /**
     * `toggleSoftInput` flips the keyboard: it shows it when hidden and hides it when shown.
     */
    fun toggleKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun hideKeyboard() {
        InputHelper.hideSoftKeyboard(requireActivity())
    }

    /**
     * `runOnUiThread` runs the block at once when already on the main thread and posts it to the
     * main thread otherwise.
     */
    fun hideKeyboardOnUiThread() {
        requireActivity().runOnUiThread {
            hideKeyboard()
        }
    }

    /**
     * Hook called after the feedback alert is closed with its cancel button.
     */
    open fun onDismissed() {

    }

    open fun onPostLogin() {}

    /**
     * Positive button of the feedback alert: logs the click, then opens the web screen with type
     * "feedback" and the view model's feedback URL.
     */
    private fun onAlertFeedback(dialog: DialogInterface, which: Int) {
        ClickTracker.trackDialogClick(dialog, which)
        val intent = Intent(requireActivity(), WebActivity::class.java)
        intent.type = "feedback";
        intent.putExtra("title", getString(R.string.practice_feedback_web_title));
        intent.putExtra("url", viewModel.feedbackUrl);
        this.startActivity(intent)
    }

    /**
     * The dismissal comes before `onDismissed`, so a subclass hook sees the alert already closed.
     */
    private fun onAlertCancel(dialog: DialogInterface, which: Int) {
        ClickTracker.trackDialogClick(dialog, which)
        alertDialog.dismiss()
        onDismissed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.info("BaseLoginFragment: onActivityResult: requestCode: $requestCode \n resultCode: $resultCode")
        // Request code 10 matches the one used in `showTooManyDevicesDialog`; any other code goes
        // to the superclass.
        if (requestCode == 10) {  // Device management return
            try {
                val jsonStr = data?.getStringExtra("data") ?: ""
                Logger.info("BaseLoginFragment: devices management result jsonStr: $jsonStr")
                val deviceCheckResult = JSONObject(jsonStr)
                Logger.info("BaseLoginFragment: tooManyDevices result: $deviceCheckResult")
                // `getBoolean` throws if the key is absent, so a result without
                // "too_many_devices", or one that won't parse, ends in the catch block and no
                // retry happens.
                val isTooManyDevices = deviceCheckResult.getBoolean("too_many_devices")
                Logger.info("BaseLoginFragment: isTooManyDevices: $isTooManyDevices")
                if (!isTooManyDevices) {
                    Logger.info("BaseLoginFragment: Device limit satisfied, proceeding to login")
                    // Only this branch resumes login; when the limit is still exceeded, the user
                    // stays on this screen with nothing retried.
                    viewModel.repository.fireRetryPendingLogin()
                } else {
                    Logger.info("BaseLoginFragment: Device limit still exceeded, not proceeding to login")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger.error("BaseLoginFragment: JSONException in device management result: ${e.localizedMessage}")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dismissing the popup here keeps it from outliving the visible screen.
     */
    override fun onStop() {
        super.onStop()
        binding.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModelFlows()
    }

    /**
     * Observe ViewModel Flow changes using lifecycle-aware collection.
     * All UI updates from suspend functions should happen within collect blocks.
     */
    open fun observeViewModelFlows() {
        // Each collector lives as long as this view: a fragment left on the back stack neither
        // acts on a later step's events nor collects twice once its view is made again.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        // The plain loading flag has no null check and is passed straight to the host activity's
        // loading indicator.
        lifecycleScope.launchWhenCreated {
            viewModel.repository.isLoading.collect { isLoading ->
                setLoading(isLoading)
            }
        }

        lifecycleScope.launchWhenCreated {
            // Null counts as "no value yet" and is skipped, as in every collector below except
            // `isLoading`. When loading starts, the keyboard is also hidden.
            viewModel.repository.isDataLoading.collect { dataLoading -> 
                if(dataLoading == null) return@collect
                setLoading(dataLoading)
                if (dataLoading) {
                    hideKeyboardOnUiThread()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.repository.isDataLoadingFailed.collect { loadingFailed -> 
                if(loadingFailed == null) return@collect
                if (loadingFailed) {
                    // Shakes the host's phase chooser and shows the privacy popup anchored on its
                    // code-login view, then opens the error dialog.
                    shakeAndShowError(
                        (activity as LoginMasterActivity).choosePhase,
                        (activity as LoginMasterActivity).codeLogin
                    )
                    showErrorDialog()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // Despite its name, this flow carries a boolean; true means login finished and
            // triggers `onPostLogin`.
            viewModel.repository.userName.collect { userName -> 
                if(userName == null) return@collect
                if (userName) {
                    onPostLogin()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.repository.needDeviceManagement.collect { needDeviceManagement -> 
                if(needDeviceManagement == null) return@collect
                if (needDeviceManagement) {
                    // The token is read once at event time from the repository's current value,
                    // not collected.
                    showTooManyDevicesDialog(viewModel.repository.loginToken.value ?: "")
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // An empty account array shows nothing; a non-empty one lists the accounts in the
            // limit dialog.
            viewModel.repository.needAccountSelect.collect { accounts -> 
                if(accounts == null) return@collect
                if (accounts.isNotEmpty()) {
                    showLimitAccountDialog(accounts)
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.repository.showFeedbackAlert.collect { showFeedback ->
                if(showFeedback == null) return@collect
                if (showFeedback) {
                    showAlertDialog()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.repository.preLogin.collect { preLogin ->
                if(preLogin == null) return@collect
                if (preLogin) {
                    onPreLogin()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.repository.preLogout.collect { preLogout ->
                if(preLogout == null) return@collect
                if (preLogout) {
                    onPreLogout()
                }
            }
        }

        // resume with proper lifecycle
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
            }
        }
    }


    /**
     * Example: ["a", "b"] builds the header, then "1. a\n2. b\n", then the contact suffix.
     */
    open fun showLimitAccountDialog(mobiles: Array<String>) {
        val sb = StringBuilder(getString(R.string.login_limit_account_content))
        sb.append("\n")
        for (i in mobiles.indices) {
            sb.append(i + 1).append(". ").append(mobiles[i]).append("\n")
        }
        // The suffix uses the same format string in both locales and changes only the contact
        // argument: the WeChat id or the email.
        sb.append(
            if (DateUtils.isChineseLanguage())
                getString(R.string.login_limit_account_content_suffix, getString(R.string.violy_wx_id))
            else
                getString(R.string.login_limit_account_content_suffix, getString(R.string.violy_email))
        )

        AlertDialog.Builder(requireContext()).setMessage(
            sb
        )
            .setPositiveButton(R.string.alert_default_ok, null)
            .show()
    }

    /**
     * Positive button opens the device manager page through the activity with request code 10,
     * which `onActivityResult` above handles; negative just closes.
     */
    open fun showTooManyDevicesDialog(token: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_limit_device_title)
            .setMessage(R.string.login_limit_device_content)
            .setPositiveButton(R.string.login_limit_device_edit) { dialogInterface, i ->
                ClickTracker.trackDialogClick(dialogInterface, i)
                val intent = Intent(activity, WebActivity::class.java)
                intent.type = "devices"
                // The "data" extra carries the fixed text "BaseLoginFragment:" as it stands.
                intent.putExtra("data", "BaseLoginFragment:")
                intent.putExtra("title", getString(R.string.my_webView_title_device_manager))
                intent.putExtra("url", ServerUrls.getHomeUrl(requireContext()))
                intent.putExtra("token", token)
                
                // Use startActivityForResult to detect when user returns from device management
                requireActivity().startActivityForResult(intent, 10)
            }
            .setNegativeButton(R.string.alert_default_cancel, null)
            .show()
    }

    // shake login type target view, and show popup
    fun shakeAndShowError(
        shakeTarget: View?,
        anchor: View?,
    ) {
        // Both targets are optional, so a caller can shake without a popup, or show the popup
        // without a shake.
        shakeTarget?.let { shakeView(it) }
        anchor?.let { binding.show(it) }
    }

    // shake the view horizontally
    private fun shakeView(targetView: View?) {
        targetView?. let {
            // The view slides between -8 and 8 pixels along X.
            val animator = ObjectAnimator.ofFloat(
                targetView,
                "translationX", -8f, 8f
            )
            animator.duration = 100
            animator.repeatMode = ObjectAnimator.REVERSE
            // Two repeats in reverse mode make three 100 ms runs (-8→8, 8→-8, -8→8), so the view
            // stops at 8 after 300 ms.
            animator.repeatCount = 2
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // It moves the final offset one pixel toward zero; after the run above, 8 becomes
                // 7.
                override fun onAnimationEnd(animation: Animator) {
                    val translationX = targetView.translationX
                    if (translationX > 0) targetView.translationX = translationX - 1 else if (translationX < 0) targetView.translationX =
                        translationX + 1
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }
    }

    // forward loading state to the host activity
    open fun setLoading(isLoading: Boolean) {
        (requireActivity() as LoginMasterActivity).showLoading(isLoading)
    }

    companion object

    interface Callback

}
