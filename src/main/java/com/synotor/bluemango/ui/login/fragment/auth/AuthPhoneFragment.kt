/*
 * Runs a screen where the user binds a mobile number to a social login by requesting an SMS code
 * and then submitting it. After onCreateView inflates the binding, onViewCreated reads the
 * social_id argument and calls onViewReady, which wires the input and button listeners and creates
 * the countdown timer. Sending a code starts the countdown and calls sendSmsCode on the view
 * model. Submitting calls bindMobile and navigates back. The binding, the countdown and codeSent
 * are shared across these callbacks, and onDestroyView resets the timer before it drops the
 * binding.
 */
package com.synotor.bluemango.ui.login.fragment.auth

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.bytedance.applog.tracker.ClickTracker
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.databinding.FragmentAuthPhoneBinding
import com.synotor.bluemango.ui.login.LoginViewModel
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCountdownTimer
import com.synotor.bluemango.ui.view.dialog.DefaultDialog
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.VolcEventHelper
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger
import navigation.Navigation
import org.json.JSONObject
import tracking.DispatcherHolder

@AndroidEntryPoint
class AuthPhoneFragment : Hilt_AuthPhoneFragment() {

    private var binding: FragmentAuthPhoneBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every callback that touches
     * the views must run only while the view exists.
     */
    private val binding3 get() = binding!!

    override val viewModel: LoginViewModel by viewModels()

    private var socialId = ""
    /**
     * Picks the analytics key: false on the first send, then true for every later tap.
     */
    private var codeSent: Boolean = false

    private var countdown: CodeCountdownTimer? = null

    companion object {
        /**
         * Only the social_id string is copied out of the JSON; optString gives an empty string
         * when the key is absent.
         */
        fun newInstance(socialIdJson: JSONObject): AuthPhoneFragment {
            Logger.log("BaseLoginFragment: wechat login $socialIdJson")
            val f = AuthPhoneFragment()
            val bundle = Bundle()
            bundle.putString("social_id", socialIdJson.optString("social_id"))
            f.arguments = bundle
            return f
        }
    }

    override fun onViewReady(view: View) {
        binding3.apply {
            phoneNumInput.loginType = LoginType.Mobile
            // Fixed nation code, read back from the input when the SMS request is built.
            phoneNumInput.nationCode = "86"
            phoneNumInput.setTextChangedCallback(::onPhoneChanged)
            authCodeGet.setOnClickListener(::onSendCodeClick)
            clearView.setOnClickListener(::onTipsClick)
            boundView.setOnClickListener(::onSubmitClick)
        }

        // Countdown
        countdown = CodeCountdownTimer(::onCountdownTick, ::onCountdownFinished)

        // Focuses the phone field before toggling the keyboard so the typed input lands there.
        binding3.phoneNumInput.requestFocus()
        toggleKeyboard()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAuthPhoneBinding.inflate(inflater, container, false)
        return binding3.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideKeyboardOnUiThread()
        // Runs before binding is set to null so the timer is stopped while the views still exist.
        onReset()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string, and that value is later passed to
        // bindMobile.
        socialId = arguments?.getString("social_id") ?: ""
        onViewReady(view)
    }

    override fun onReset() {
        countdown?.cancel()
        countdown?.onFinish()
    }

    private fun onPhoneChanged(phone: String) {
        // While the countdown runs, typing must not re-enable the send button that each tick keeps
        // disabled.
        if (countdown?.isTicking == true) return

        // Only exactly 13 characters enables sending; for example, 12 or 14 characters leave the
        // button disabled.
        val isValid = phone.length == 13
        binding3.authCodeGet.isEnabled = isValid
    }

    private fun onSendCodeClick(view: View) {
        ClickTracker.trackClick(view)
        VolcEventHelper.trackClick(DispatcherHolder.instance.get(), view)
        val phoneNum = binding3.phoneNumInput.text.toString()
        if (phoneNum.isEmpty()) {
            viewModel.repository.messages.showMessageRes(R.string.login_error_1210)
            return
        }

        // The countdown starts before the request is made, whatever the request's outcome.
        countdown?.start()

        val attr = HashMap<String, String>().apply {
            put("type", "wechat")
        }

        // For example, the first tap sends login_bind_send_auth and sets codeSent, so a second tap
        // sends login_bind_resend_auth.
        val key = when (codeSent) {
            true -> "login_bind_resend_auth"
            else -> "login_bind_send_auth"
        }

        AnalyticsEvents.instance.sendEvent(requireContext(), key, attr)
        codeSent = true

        viewModel.sendSmsCode(
            binding3.phoneNumInput.loginType,
            phoneNum,
            binding3.phoneNumInput.nationCode,
            "",
            true
        )

    }

    private fun onTipsClick(view: View) {
        ClickTracker.trackClick(view)
        showTipsDialog()
    }

    fun showTipsDialog() {
        DefaultDialog(requireActivity())
            .setTitleText(getString(R.string.clock_in_hint_title))
            .setMessage(getString(R.string.login_bind_mobile_tips_title))
            .setMessageGravity(Gravity.CENTER)
            .setLeftButtonText(getString(R.string.clock_in_hint_ok))
            .setLeftButtonListener { v -> onTipsConfirmClick(v) }
            .setOkText(getString(R.string.login_bind_mobile_tips_cancel))
            .setRightButtonListener { v -> onTipsCancelClick(v) }
            .show()
    }

    private fun onTipsConfirmClick(view: View) {

    }

    private fun onTipsCancelClick(view: View) {
        // The cancel button leaves the screen through the back stack without binding.
        fragmentManager?.popBackStack()
    }

    private fun onSubmitClick(view: View) {
        ClickTracker.trackClick(view)

        val phoneNum = binding3.phoneNumInput.text.toString()
        val authCode = binding3.authCodeInput.text.toString()
        if (phoneNum.isEmpty()) {
            viewModel.repository.messages.showMessageRes(R.string.login_error_1210)
            return
        }

        if (authCode.isEmpty()) {
            viewModel.repository.messages.showMessageRes(R.string.login_invalid_code)
            return
        }

        // Navigation back follows immediately, without waiting for the bind result.
        viewModel.bindMobile(phoneNum, authCode, socialId)

        Navigation.goBack(this)
    }

    private fun onCountdownTick(leftTime: Long) {
        // Integer division truncates, so 59500 ms left shows 59 seconds.
        val sec = (leftTime / 1000).toInt()
        val text = String.format(resources.getString(R.string.login_code_countdown), sec)
        binding3.authCodeGet.text = text
        binding3.authCodeGet.isEnabled = false
    }

    /**
     * Restores the send label and makes the button clickable and enabled again once the countdown
     * ends.
     */
    private fun onCountdownFinished() {
        binding3.authCodeGet.text = getString(R.string.login_bind_code_action_send)
        binding3.authCodeGet.isClickable = true
        binding3.authCodeGet.isEnabled = true
    }
}
