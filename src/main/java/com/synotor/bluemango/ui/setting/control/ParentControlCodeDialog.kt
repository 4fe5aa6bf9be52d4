/*
 * Runs the parental-control reset step in a bottom sheet. On creation it requests a code for the
 * given phone number and starts a one-second countdown that later re-enables a resend button. It
 * also mirrors a hidden text field into four digit cells. Once four non-space characters are
 * entered, the code is verified. On success it rewrites the title texts in the password binding it
 * was given, empties the stored parental password in a Realm transaction, and sends a further SMS,
 * dismissing itself when that request succeeds. Dismissing removes both pending main-thread
 * runnables.
 */
package com.synotor.bluemango.ui.setting.control

import tracking.ReporterConfig
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.data.network.model.GetSmsCodeRequest
import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.databinding.ParentControlCodeBinding
import com.synotor.bluemango.databinding.ParentControlPasswordBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.view.SmsCodeLayout
import com.synotor.bluemango.util.InputHelper
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.applySpan
import io.realm.Realm
import app.logging.Logger
import org.json.JSONObject
import app.data.AppRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.bytedance.applog.tracker.Tracker

/**
 * phoneMum has its spaces removed before each request; setPasswordBinding belongs to the screen
 * behind this sheet and is written only after a successful verification.
 */
class ParentControlCodeDialog(val activity: BaseActivity, private val phoneMum: String, private val setPasswordBinding: ParentControlPasswordBinding) :
        BottomSheetDialog(activity, R.style.BottomSheetDialog), View.OnClickListener {
    private val binding by lazy {
        ParentControlCodeBinding.inflate(layoutInflater, null, false)
    }

    private val userRepository: AppRepository

    /**
     * The same instance is posted by onCreate and the resend button and removed by dismiss, so
     * dismiss can cancel whichever tick is pending.
     */
    private val countdownRunnable = CountdownRunnable()
    private val helpRunnable = Runnable { showAuthCodeHelp() }

    /**
     * Seconds left before resend is offered; CountdownRunnable decrements it and each resend
     * resets it to 60.
     */
    var countdown = 60

    init {
        userRepository = MainApplication.getInstance().component.repository
    }

    /**
     * Results arrive on the main thread because both callbacks touch views or show toasts.
     */
    private fun verifyCode(code: String) {
        val param = LoginRequest.ParentControlCode().apply { authCode = code }
        userRepository.verifyParentControlCode(param).observeOn(AndroidSchedulers.mainThread()).subscribe(::onCodeVerified, ::onVerifyError)
    }

    private fun onCodeVerified(obj: JSONObject) {
        setPasswordBinding.titleText.setText(R.string.parental_control_set_password_title)
        setPasswordBinding.subtitleText.setText(R.string.parental_control_set_password_subTitle)
        setPasswordBinding.changePasswordHint.visibility = View.GONE
        // The write goes through executeTransaction on the current user's Realm; with no current
        // user nothing is cleared, but the toast and the SMS request still follow.
        userRepository.getCurrentUser()?.realm?.executeTransaction(::clearParentControlPassword)
        activity.showToast(R.string.parental_control_modify_password_succeed_toast)
        sendChangePasswordSms()
    }

    /**
     * The realm parameter only fits executeTransaction's callback shape; the user is looked up
     * again and changed inside the open transaction.
     */
    private fun clearParentControlPassword(realm: Realm) {
        userRepository.getCurrentUser()?.apply {
            parentControlPassword = ""
        }
    }

    private fun onVerifyError(e: Throwable) {
        activity.showToast(R.string.login_alert_error_token_invalid)
        Logger.error("handleCodeSuccess Error ${e.message}")
    }

    private fun showAuthCodeHelp() {
        binding.tvAuthCodeHelp.isVisible = true
    }

    /**
     * Removing both runnables stops the countdown from rescheduling itself and stops the help text
     * from appearing after the sheet is gone.
     */
    private fun unregisterObservers() {
        AppTaskExecutor.removeFromMain(countdownRunnable)
        AppTaskExecutor.removeFromMain(helpRunnable)
    }

    private fun setupCodeInput() {
        // SpaceFilter drops a single typed space, but pasted text containing spaces still gets
        // through, so afterTextChanged strips spaces again.
        binding.mEtCodeReal.filters = arrayOf(SpaceFilter())
        binding.mEtCodeReal.addTextChangedListener(textWatcher)

        // Cell 0 gets the cursor because the field starts empty.
        val firstDigit = binding.codeTextLayout.getChildAt(0) as SmsCodeLayout
        firstDigit.showCursor()

        binding.mEtCodeReal.setOnKeyListener(null)
        binding.mEtCodeReal.postDelayed({
            InputHelper.showKeyboard(binding.mEtCodeReal, activity)
        }, 100)
    }

    /**
     * Called only when the countdown reaches zero. The listener removes itself after one tap, so
     * no further request can be sent until the restarted countdown reaches zero and binds it
     * again.
     */
    private fun bindResendButton() {
        binding.reacquireLayout.setOnClickListener { v ->
            Tracker.onClick(v)
            sendSmsCode()
            countdown = 60
            binding.codeTimeText.text = "(%s s)".format(countdown)
            binding.reacquireLayout.setBackgroundResource(R.drawable.bt_parent_control_grey_20)
            // A fresh tick restarts the countdown: the text reads (60 s), then (59 s) one second
            // later.
            AppTaskExecutor.postToMainWithDelay(countdownRunnable, 1000)
            binding.reacquireLayout.setOnClickListener(null)
        }
    }

    private fun setupViews() {
        val fullStr = activity.getString(R.string.parental_control_forget_password_msg_send_tips)
        val lastStr = activity.getString(R.string.parental_control_forget_password_msg_send_tips_filter)

        binding.tvAuthCodeHelp.text = fullStr.applySpan(lastStr, ForegroundColorSpan(activity.getColor(R.color.text_find_enabled)), 18)
        binding.reacquireLayout.setBackgroundResource(R.drawable.bt_parent_control_grey_20)
        // All four digit cells share onClick, which returns focus to the hidden field.
        binding.codeDigit1.setOnClickListener(this)
        binding.codeDigit2.setOnClickListener(this)
        binding.codeDigit3.setOnClickListener(this)
        binding.codeDigit4.setOnClickListener(this)
        binding.closeButton.setOnClickListener { v ->
            Tracker.onClick(v)
            dismiss()
        }

        setupCodeInput()
        // Show the help text if no code has been entered after three minutes
        AppTaskExecutor.postToMainWithDelay(helpRunnable, 3 * 60 * 1000L)
    }

    /**
     * Runs on the io scheduler and dismisses the sheet only on success; a failure is just logged
     * and the sheet stays open.
     */
    private fun sendChangePasswordSms() {
        val param = GetSmsCodeRequest(phoneMum.stripSpaces(), "86", 1)
        userRepository.registerSmsCode(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onChangePasswordSuccess, ::onChangePasswordError)
    }

    private fun onChangePasswordSuccess() {
        Logger.info("parentControl ChangePassword success")
        dismiss()
    }

    private fun onChangePasswordError(e: Throwable) {
        Logger.error("parentControl ChangePassword Error ${e.message}")
    }

    /**
     * Used for the first request from onCreate and for each resend; unlike sendChangePasswordSms
     * it sets no subscribeOn.
     */
    private fun sendSmsCode() {
        val param = GetSmsCodeRequest(phoneMum.stripSpaces(), "86", 1)
        userRepository.requestVoiceCode(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onSendCodeSuccess, ::onSendCodeError)
    }

    /**
     * Success and failure both report through VolcEventHelper; success passes a null error.
     */
    private fun onSendCodeSuccess() {
        reportError()
        Logger.info("parentControlCode sendCode success")
    }

    private fun onSendCodeError(e: Throwable) {
        reportError(e)
        Logger.error("parentControlCode sendCode Error $e")
    }

    private fun String.stripSpaces(): String {
        return replace(" ", "")
    }

    private fun reportError(e: Throwable? = null) = VolcEventHelper.report(ReporterConfig.getConfig(), e = e)

    /**
     * The close button and a successful password change both end here, so the pending runnables
     * are cancelled before the sheet closes.
     */
    override fun dismiss() {
        unregisterObservers()
        super.dismiss()
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            // Moving the selection to the end makes the next typed character append after the
            // existing ones, which fills the next empty cell.
            R.id.mlCode_1, R.id.mlCode_2, R.id.mlCode_3, R.id.mlCode_4 -> {
                binding.mEtCodeReal.requestFocus()
                binding.mEtCodeReal.setSelection(binding.mEtCodeReal.text.length)
                InputHelper.showKeyboard(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenHelper.getScreenHeight())
        setupViews()
        sendSmsCode()
        // The first tick runs one second after creation; with countdown at 60 it takes 60
        // decrementing ticks, and the 61st tick sees zero and arms the resend button.
        AppTaskExecutor.postToMainWithDelay(countdownRunnable, 1000)
    }

    override fun onStart() {
        super.onStart()

        // Tapping outside the sheet does not close it.
        setCanceledOnTouchOutside(false)
        val height = ScreenHelper.getScreenHeight() - 80
        // The sheet container is made 80 shorter than the height ScreenHelper reports.
        findViewById<View>(com.synotor.bluemango.android.R.id.design_bottom_sheet)?.layoutParams?.height = height
        // Expansion is posted to the root view's queue, so it runs after onStart returns rather
        // than during it.
        binding.root.post {
            expandSheet()
        }
    }

    private fun expandSheet() {
        behavior.addBottomSheetCallback(SheetCallback())
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.setPeekHeight(ScreenHelper.getScreenHeight())
    }

    private val textWatcher: TextWatcher by lazy {
        CodeTextWatcher()
    }

    /**
     * Runs on the main thread once a second. At zero it stops, turns the resend area blue, clears
     * the timer text and arms the resend button; otherwise it decrements and reschedules itself,
     * so a value of 3 becomes (2 s).
     */
    private inner class CountdownRunnable : Runnable {
        override fun run() {
            if (countdown <= 0) {
                AppTaskExecutor.removeFromMain(this)
                binding.reacquireLayout.setBackgroundResource(R.drawable.bt_parent_control_blue_20)
                binding.codeTimeText.text = ""
                bindResendButton()
            } else {
                countdown -= 1
                binding.codeTimeText.text = "(%s s)".format(countdown)
                AppTaskExecutor.postToMainWithDelay(this, 1000)
            }
        }
    }

    private inner class CodeTextWatcher : TextWatcher {
        /**
         * Set by onTextChanged and consumed by afterTextChanged, so the check there runs only
         * after a change was reported.
         */
        private var pending: Boolean = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        /**
         * start is used directly as the cell index, so cell i shows character i of the field. All
         * cursors are hidden first, then at most one is shown again.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            pending = true
            val child = binding.codeTextLayout.getChildAt(start) as SmsCodeLayout?
            val size = binding.codeTextLayout.childCount
            for (i in 0 until size) {
                (binding.codeTextLayout.getChildAt(i) as SmsCodeLayout).hideCursor()
            }
            when (count) {
                // Nothing inserted, as on deletion: the cell at start is emptied and gets the
                // cursor, so deleting the third character clears cell 2.
                0 -> {

                    child?.setText("")
                    child?.showCursor()
                }
                // One character typed fills cell start, and the cursor moves to the next cell
                // unless start is 3, the last cell.
                1 -> {

                    child?.setText(s[start].toString())
                    if (start < 3) {
                        val nextChild = binding.codeTextLayout.getChildAt(start + 1) as SmsCodeLayout
                        nextChild.showCursor()
                    }
                }
                else -> {

                    // Several characters at once, as from a paste: only positions up to 3 are
                    // drawn, so pasting 12 at start 1 fills cells 1 and 2 and puts the cursor on
                    // cell 3.
                    for (index in 0 until count) {
                        val nowIndex = start + index
                        if (nowIndex <= 3) {
                            (binding.codeTextLayout.getChildAt(nowIndex) as SmsCodeLayout?)?.setText(s[nowIndex].toString())
                        }
                    }
                    val lastIndex = start + count
                    if (lastIndex <= 3) {
                        val lastChild = binding.codeTextLayout.getChildAt(lastIndex) as SmsCodeLayout
                        lastChild.showCursor()
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            if (pending) {
                pending = false
                val code = s.toString().replace(" ", "")
                // This caps the field at the first four non-space characters. The replace itself
                // passes back through this watcher, which verifies them, so this pass returns.
                if (s.length > 4) {
                    s.replace(0, s.length, code.take(4))
                    return
                }
                // Exactly four characters after stripping triggers verification; shorter input
                // waits for more.
                if (code.length == 4) {
                    verifyCode(code)
                }
            }
        }
    }

    private class SpaceFilter : InputFilter {
        override fun filter(
                source: CharSequence?,
                start: Int, end: Int,
                dest: Spanned?,
                dstart: Int, dend: Int
        ): CharSequence? {
            // Only a source equal to a single space is replaced with empty text; returning null
            // keeps any other input unchanged.
            if (source != null && " ".contentEquals(source)) {
                return ""
            }
            return null
        }
    }

    // Keeps the sheet expanded when the user tries to drag it
    private inner class SheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(view: View, v: Float) {
        }

        override fun onStateChanged(view: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }
}
