/*
 * Runs the login step where the user types a four-character code sent by email or SMS. Factory
 * arguments are read in onCreate, and onViewCreated then wires the clicks, hint texts and the
 * hidden field mEtCodeReal. The field's TextWatcher copies each character into four SmsCodeLayout
 * boxes and calls viewModel.login once exactly four non-space characters are present. resendCode
 * throttles requests through state kept on LoginMasterActivity, then restarts a countdown that
 * keeps the resend link disabled until it finishes. Errors clear the input through onDismissed,
 * and the binding exists only between onCreateView and onDestroyView.
 */
package com.synotor.bluemango.ui.login.fragment.codeCheck

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.databinding.FragmentCodeCheckBinding
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.LoginViewModel
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.view.SmsCodeLayout
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.InputHelper
import com.synotor.bluemango.util.VolcEventHelper
import org.json.JSONException
import org.json.JSONObject
import tracking.DispatcherHolder
import com.bytedance.applog.tracker.ClickTracker
import dagger.hilt.android.AndroidEntryPoint

/**
 * Members marked override (viewModel, showMessage, onReset, onPreLogout, onDismissed and others)
 * are declared by the Hilt_CodeCheckFragment base class.
 */
@AndroidEntryPoint
class CodeCheckFragment: Hilt_CodeCheckFragment(), View.OnClickListener {

    companion object {
        /**
         * readArguments treats the stored type string as email only when it equals "email". Any
         * other string, including "null" from a null type, makes the screen run as mobile.
         */
        fun newEmailInstance(loginType: LoginType?, email: String?): CodeCheckFragment {
            val fragment = CodeCheckFragment()
            val bundle = Bundle()
            bundle.putString("login_type", loginType.toString())
            bundle.putString("login_email", email)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Pass the nation code without a plus sign, because updateViews adds "+" itself when it
         * builds the hint.
         */
        fun newMobileInstance(type: LoginType?, phoneNumber: String?, nationCode: String?): CodeCheckFragment {
            val fragment = CodeCheckFragment()
            val bundle = Bundle()
            bundle.putString("login_type", type.toString())
            bundle.putString("login_phone_number", phoneNumber)
            bundle.putString("login_nation_code", nationCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scoped to the activity, so this fragment works on the same LoginViewModel instance as its
     * host.
     */
    override val viewModel: LoginViewModel by activityViewModels()
    /**
     * Created on the first onPreLogout call and reused after that; onDestroyView drops it so a new
     * view builds a fresh one.
     */
    private var countDownTimer: CodeCountdownTimer? = null
    /**
     * Lazy, so onDismissed removes and re-adds the same instance; a new watcher object could not
     * be removed.
     */
    private val textWatcher: TextWatcher by lazy { createTextWatcher() }
    private var binding: FragmentCodeCheckBinding? = null

    /**
     * Throws if called before onCreateView or after onDestroyView, for example from a countdown
     * tick that arrives after the view is gone.
     */
    private fun requireBinding() = binding!!

    /**
     * These defaults hold only until readArguments overwrites them in onCreate.
     */
    private var loginType: LoginType = LoginType.Mobile
    private var phoneNumber: String = ""
    private var nationCode: String = ""
    private var email: String = ""

    private fun setupClickListeners() {
        // Hide the close button for guest sessions
        if (GuestLoginGate.isGuestSession()) {
            requireBinding().ivCloseCodeCheck.visibility = View.INVISIBLE
        }
        requireBinding().ivCloseCodeCheck.setOnClickListener(this)
        requireBinding().tvCountDown.setOnClickListener(this)
        requireBinding().mLCode1.setOnClickListener(this)
        requireBinding().mLCode2.setOnClickListener(this)
        requireBinding().mLCode3.setOnClickListener(this)
        requireBinding().mLCode4.setOnClickListener(this)
        requireBinding().tvVoiceCode.setOnClickListener(this)
    }

    /**
     * Html.fromHtml renders any markup in the hint string around the inserted address or number.
     */
    private fun updateViews() {
        when (loginType) {
            LoginType.Email -> {
                requireBinding().codeSentHintText.text = Html.fromHtml(getString(R.string.login_pin_enter_code, email))
                requireBinding().cantGetCodeSolutionText.text = getString(R.string.login_pin_not_received_info_email)
            }
            LoginType.Mobile -> {
                // Default hidden
                requireBinding().tvVoiceCode.visibility = View.GONE

                requireBinding().codeSentHintText.text = Html.fromHtml(getString(R.string.login_pin_enter_code, "+$nationCode $phoneNumber"))
                requireBinding().cantGetCodeSolutionText.text = getString(R.string.login_pin_not_received_info_sms)
            }
            else -> { }
        }

        // The label is set to the full count, and then onPreLogout disables the link and starts
        // the timer. The screen therefore opens as if a code had just been sent.
        requireBinding().tvCountDown.text = getString(R.string.login_code_countdown, 60)
        onPreLogout()
        // The cast assumes every child of codeTextViewsLayout is an SmsCodeLayout; the first box
        // gets the cursor.
        val editText = requireBinding().codeTextViewsLayout.getChildAt(0) as SmsCodeLayout
        editText.showCursor()
        InputHelper.showKeyboard(requireBinding().mEtCodeReal, requireContext())

        requireBinding().mEtCodeReal.setOnKeyListener(null)
    }

    /**
     * Drops input only when the inserted text is exactly one space. A paste such as "12 34" passes
     * this filter, and the watcher strips its spaces later.
     */
    private class SpaceInputFilter: InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            if (source != null) {
                if ((" ").contentEquals(source)) { return "" }
            }
            return null
        }
    }

    private fun setupCodeInput() {
        // Assigning the array replaces every filter already set on the field.
        requireBinding().mEtCodeReal.filters = arrayOf(SpaceInputFilter())
        requireBinding().mEtCodeReal.addTextChangedListener(textWatcher)
    }

    private fun createTextWatcher(): TextWatcher {

        return object : TextWatcher {
            /**
             * Set by each onTextChanged and cleared before afterTextChanged acts on it. Only a
             * real edit leads to a login attempt, and the nested replace pass sets the flag again
             * itself.
             */
            private var readyToSend = false

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (readyToSend) {
                    readyToSend = false
                    val code = s.toString().replace(" ", "")
                    // Example: pasting "12 345" gives s of length 6 and code "12345", and s
                    // becomes "1234". Typing "1 23" gives length 4 but code "123", so it neither
                    // trims nor logs in.
                    if (s.length > 4) {
                        // Replacing the Editable inside afterTextChanged fires the watcher
                        // again. The nested pass sees the first four non-space characters and
                        // can log in, while this outer pass returns.
                        s.replace(0, s.length, code.take(4)) // discard spaces and anything after 4
                        return
                    }
                    // With fewer than four characters nothing happens, and the user keeps typing.
                    if (code.length == 4) {
                        // send code here!
                        AnalyticsEvents.instance.sendEventDefault(requireContext(), "user_login_sms")
                        viewModel.login(loginType, phoneNumber, nationCode, email, code)
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                readyToSend = true
                // The cast is nullable because start can point past the last box, and getChildAt
                // then returns null.
                var editText = requireBinding().codeTextViewsLayout.getChildAt(start) as SmsCodeLayout?

                // Hide the cursor on every box
                for (i in 0 until requireBinding().codeTextViewsLayout.childCount) {
                    val childAt = requireBinding().codeTextViewsLayout.getChildAt(i)
                    (childAt as SmsCodeLayout).hideCursor()
                }

                when {
                    // Only the box at start is cleared, even when a selection removes several
                    // characters.
                    count == 0 -> {
                        // backspace
                        // current box erase
                        editText?.text = ""
                        editText?.showCursor() // current box cursor highlight
                    }
                    count == 1 -> {
                        // insert
                        editText?.text = s[start].toString()
                        // Index 3 is the last box, so no cursor moves beyond it.
                        if (start < 3) {
                            editText = requireBinding().codeTextViewsLayout.getChildAt(start + 1) as SmsCodeLayout
                            editText.showCursor() // next box cursor highlight
                        }
                    }
                    // Example: pasting "1234" into an empty field gives start 0 and count 4, so
                    // all four boxes are filled. Since start + count is 4, no next cursor is
                    // shown. Indexes above 3 from a longer paste are skipped, and afterTextChanged
                    // trims them.
                    count > 1 -> {
                        // several characters inserted at once
                        for (i in 0 until count) {
                            val idx = start + i
                            if (idx <= 3) {
                                editText = requireBinding().codeTextViewsLayout.getChildAt(idx) as SmsCodeLayout?
                                editText?.text = s[idx].toString()
                            }
                        }
                        if (start + count <= 3) {
                            editText = requireBinding().codeTextViewsLayout.getChildAt(start + count) as SmsCodeLayout
                            editText.showCursor() // next box cursor highlight
                        }
                    }
                }
            }

        }
    }

    /**
     * Only the exact string "email" selects email; a missing or other type falls back to mobile
     * with empty strings.
     */
    private fun readArguments() {
        if (arguments?.getString("login_type") == "email") {
            loginType = LoginType.Email
            email = arguments?.getString("login_email") ?: ""
        } else {
            loginType = LoginType.Mobile
            phoneNumber = arguments?.getString("login_phone_number") ?: ""
            nationCode = arguments?.getString("login_nation_code") ?: ""
        }
    }

    /**
     * setupResendLink runs first, but updateViews then calls onPreLogout, which disables the link
     * until the countdown ends.
     */
    override fun onViewReady(view: View) {
        setupResendLink()
        setupClickListeners()
        updateViews()
        setupCodeInput()
    }

    /**
     * The analytics event fires before the throttle checks, so even ignored taps are logged.
     */
    private fun resendCode() {
        when (loginType) {
            LoginType.Email -> AnalyticsEvents.instance.sendEventDefault(
                requireContext(),
                "login_resend_captcha_email"
            )
            LoginType.Mobile -> AnalyticsEvents.instance.sendEventDefault(
                requireContext(),
                "login_resend_captcha_mobile"
            )
            else -> Logger.warn("unsupported login type")
        }

        // 检查发送间隔时间（1秒）
        val currentTime = System.currentTimeMillis()
        val loginActivity = requireActivity() as LoginMasterActivity

        // A value of 0 means no code has been sent through this activity yet. Example: last send
        // at 10,000 ms and a tap at 10,800 gives a difference of 800, which is at most 1000, so
        // the tap is ignored.
        if (loginActivity.lastSendTime != 0L) {
            val timeDiff = currentTime - loginActivity.lastSendTime
            if (timeDiff <= 1000) {
                return // 1秒内不能重复发送
            }
        }

        // 检查发送次数限制
        val limitCounting = loginActivity.isCodeLimitCounting()
        val limitReached = loginActivity.isCodeLimitReached()
        // If the limit is counting and reached, an error is shown and nothing is sent. If it is
        // counting but not reached, the activity's attempts are reset before sending.
        if (limitCounting) {
            if (limitReached) {
                showErrorRes(R.string.pinCode_limit_alert)
                return
            } else {
                loginActivity.resetCodeAttempts()
            }
        }

        // 记录发送时间
        loginActivity.lastSendTime = currentTime

        viewModel.sendSmsCode(loginType, phoneNumber, nationCode, email)
        onPreLogout()
    }

    /**
     * Makes tvCountDown an underlined, primary-coloured and clickable resend link. It runs at view
     * start and from the countdown's finish callback.
     */
    private fun setupResendLink() {
        val s: CharSequence = requireActivity().getText(R.string.my_tabBar_login_auth_code_resend_btn)
        val content = SpannableString(s)
        content.setSpan(UnderlineSpan(), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireBinding().tvCountDown.text = content
        requireBinding().tvCountDown.setTextColor(requireActivity().getColor(R.color.colorPrimary))
        requireBinding().tvCountDown.isClickable = true
        requireBinding().tvCountDown.isEnabled = true
    }

    /**
     * Public, so callers outside this fragment can log the give-up event and leave this screen by
     * popping the back stack.
     */
    fun giveUpAccount() {
        when (loginType) {
            LoginType.Email -> AnalyticsEvents.instance.sendEventDefault(
                requireContext(),
                "login_captcha_giveup_account_email"
            )
            LoginType.Mobile -> AnalyticsEvents.instance.sendEventDefault(
                requireContext(),
                "login_captcha_giveup_account_mobile"
            )
            else -> Logger.warn("unsupported login type")
        }
        fragmentManager?.popBackStack()
    }

    private fun showVoiceCodeDialog() {
        if (loginType != LoginType.Mobile) {
            return
        }
        AnalyticsEvents.instance.sendEventDefault(requireContext(), "login_auth_send_voice")
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_alert_voice_tips_title)
            .setMessage(R.string.login_alert_voice_tips_content)
            .setPositiveButton(R.string.login_alert_voice_tips_ok) { dialog, which ->
                ClickTracker.trackDialogClick(dialog, which)
                // onReset cancels the timer and runs its finish callback. onPreLogout then starts
                // the countdown again from the beginning.
                onReset()
                onPreLogout()
                // Request voice code
                viewModel.sendVoiceCode(phoneNumber, nationCode)
            }
            .setNegativeButton(R.string.login_alert_voice_tips_cancel, null)
            .setCancelable(true)
            .show()
    }

    /**
     * Besides the base behaviour, this shows the message inline and clears the typed code through
     * onDismissed.
     */
    override fun showMessage(message: String) {
        super.showMessage(message)
        requireBinding().tvCodeError.visibility = View.VISIBLE
        requireBinding().tvCodeError.text = message
        onDismissed()
    }

    override fun showErrorRes(@StringRes resId: Int) {
        super.showErrorRes(resId)
        showMessage(getString(resId))
    }

    /**
     * For request code 10, missing data turns into JSONObject(""), which throws JSONException. A
     * missing too_many_devices key also throws. Both are only logged, so resetLogin runs only when
     * the flag is explicitly false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("CodeCheckFragment onActivityResult: requestCode: $requestCode \n resultCode: $resultCode")
        when (requestCode) {
            // result of the too-many-devices screen
            10 -> {
                try {
                    val loginResult = JSONObject(data?.getStringExtra("data") ?: "")
                    Logger.debug("CodeCheckFragment tooManyDevices result: $loginResult")
                    val tooManyDevices = loginResult.getBoolean("too_many_devices")
                    if (!tooManyDevices) {
                        viewModel.resetLogin()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Logger.error(e.localizedMessage)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        ClickTracker.trackViewClick(v)
        val id = v?.id
        when {
            // Tapping any box focuses the hidden field with the cursor at its end, so new input
            // always appends.
            id == R.id.mLCode1 || id == R.id.mLCode2 || id == R.id.mLCode3 || id == R.id.mLCode4 -> {
                requireBinding().mEtCodeReal.requestFocus()
                requireBinding().mEtCodeReal.setSelection(requireBinding().mEtCodeReal.text.length)

                toggleKeyboard()
            }
            id == R.id.iv_close_code_check -> {
                fragmentManager?.popBackStack()
            }
            id == R.id.tvCountDown -> {
                VolcEventHelper.trackClick(DispatcherHolder.dispatcher, v)
                resendCode()
            }
            id == R.id.tvVoiceCode -> {
                showVoiceCodeDialog()
            }
        }
    }

    /**
     * Arguments are read here so the fields are set before onViewCreated uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCodeCheckBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onReset runs the finish callback, which touches the binding, so it must come before
        // binding is set to null.
        onReset()
        hideKeyboardOnUiThread()
        countDownTimer = null
        binding = null
    }

    /**
     * Same inline display as showMessage but without calling a base implementation, and it also
     * clears the input.
     */
    override fun onError(message: String) {
        requireBinding().tvCodeError.visibility = View.VISIBLE
        requireBinding().tvCodeError.text = message
        onDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
    }

    override fun onReset() {
        countDownTimer?.cancel()
        // onFinish is called by hand after cancel so the resend link is restored at once.
        countDownTimer?.onFinish()
    }

    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        // Starting or stopping loading hides any inline error.
        requireBinding().tvCodeError.visibility = View.GONE
    }

    /**
     * The watcher is detached while the text is cleared, so setText("") does not update the boxes
     * or set readyToSend. It is re-attached afterwards.
     */
    override fun onDismissed() {
        requireBinding().mEtCodeReal.removeTextChangedListener(textWatcher)
        requireBinding().mEtCodeReal.setText("")
        requireBinding().mLCode1.text = ""
        requireBinding().mLCode2.text = ""
        requireBinding().mLCode3.text = ""
        requireBinding().mLCode4.text = ""
        requireBinding().mLCode1.showCursor()
        requireBinding().mEtCodeReal.addTextChangedListener(textWatcher)
        requireBinding().mEtCodeReal.requestFocus()
    }

    override fun onPreLogout() {
        requireBinding().tvCountDown.setTextColor(resources.getColor(R.color.all_general_text))
        requireBinding().tvCountDown.isClickable = false
        requireBinding().tvCountDown.isEnabled = false
        // The timer is built once per view and restarted with start on each call.
        if (countDownTimer == null) {
            countDownTimer = CodeCountdownTimer(
                onCountDownTick = { millisUntilFinished ->
                    val secondsLeft = millisUntilFinished / 1000
                    val formatted = resources.getString(R.string.login_code_countdown)
                    val result = String.format(formatted, secondsLeft.toInt())
                    requireBinding().tvCountDown.text = result
                    requireBinding().tvCountDown.isEnabled = false

                    // Show email help group
                    if (secondsLeft < 45) {
                        // Example: 44,500 ms left gives secondsLeft 44, which shows the help
                        // group. Nothing hides the group again while this view exists.
                        requireBinding().emailCodeCantReceiveGroup.visibility = View.VISIBLE
                    }
                },
                onCountDownFinish = {
                    setupResendLink()
                },
            )
        }
        countDownTimer?.start()
    }
}
