/*
 * Screen for setting or entering a four-digit parental-control password. All typing goes into one
 * hidden field, mEtCodeReal, and a TextWatcher copies each change into four SmsCodeLayout cells
 * and moves a visible cursor between them. When four characters are present, the watcher does one
 * of three things: it records a first entry, checks a confirmation against that entry, or checks
 * the entry against the stored password. On success it writes the user's Realm record inside a
 * transaction and opens ParentControlActivity. onCreate binds the layout and then calls
 * loadCurrentUser, which must assign currentUser before any other setup step reads it.
 */
package com.synotor.bluemango.ui.setting.control

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.databinding.ParentControlPasswordBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.view.SmsCodeLayout
import com.synotor.bluemango.util.InputHelper
import com.synotor.bluemango.util.applySpan
import com.bytedance.applog.tracker.ClickTracker

class SetPasswordActivity : BaseActivity(), View.OnClickListener {
    private lateinit var currentUser: User
    private lateinit var binding: ParentControlPasswordBinding
    /**
     * Empty until the first complete entry in setup mode. It is not cleared after a failed
     * confirmation, so the user only repeats the confirming entry.
     */
    private var firstPassword: String = ""

    private val textWatcher: TextWatcher by lazy {
        object : TextWatcher {
            private var userInput: Boolean = false
            override fun afterTextChanged(s: Editable) {
                if (userInput) {
                    userInput = false
                    // The result has spaces removed. SpaceInputFilter only rejects an insert that
                    // is exactly one space, so pasted text can still contain spaces.
                    val trimStr = s.toString().replace(" ", "")
                    // The entry is capped at its first four non-space characters. The replace
                    // passes back through this watcher, which handles them, so this pass returns.
                    if (s.length > 4) {
                        s.replace(0, s.length, trimStr.take(4))
                        return
                    }
                    // Example with no stored password: entering "1234" stores firstPassword and
                    // clears the cells, and entering "1234" again saves it. Entering "1235"
                    // instead clears the cells and shows the failure toast.
                    if (trimStr.length == 4) {
                        // An empty stored password means setup mode; otherwise the entry is
                        // checked against the stored password.
                        if (currentUser.parentControlPassword.isEmpty()) {
                            if (firstPassword.isEmpty()) {
                                firstPassword = trimStr
                                clearInputs()
                                binding.titleText.setText(R.string.parental_control_input_password_title)
                                binding.subtitleText.setText(R.string.parental_control_confirm_password_subTitle)
                            } else {
                                if (firstPassword == trimStr) {
                                    // Realm objects can only be changed inside a write
                                    // transaction, so both fields are set together here.
                                    currentUser.realm.runInTransaction {
                                        currentUser.parentControlPassword = trimStr
                                        currentUser.parentControl = true
                                    }
                                    showToast(R.string.parental_control_set_password_succeed_toast)
                                    openParentControl()
                                } else {
                                    clearInputs()
                                    showToast(R.string.parental_control_verify_password_failed_toast)
                                }
                            }
                        } else {
                            // Verification mode turns parental control on and leaves the stored
                            // password as it is.
                            if (currentUser.parentControlPassword == trimStr) {
                                currentUser.realm.runInTransaction {
                                    currentUser.parentControl = true
                                }
                                openParentControl()
                            } else {
                                clearInputs()
                                showToast(R.string.parental_control_verify_password_failed_toast)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            /**
             * start is the index of the first changed character. Since the text is kept to about
             * four characters, start is also the index of the cell to update.
             */
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                userInput = true
                // The cast is nullable because start can reach 4 or more when extra characters
                // arrive before afterTextChanged trims them.
                val currentCodeView = binding.codeContainer.getChildAt(start) as SmsCodeLayout?
                val childCount = binding.codeContainer.childCount
                (0 until childCount).forEach { (binding.codeContainer.getChildAt(it) as SmsCodeLayout).hideCursor() }
                // A count of 0 is a deletion, so the cell at start is emptied and gets the cursor.
                // A count of 1 is a single typed character. Larger counts come from pasted or
                // replaced text.
                when (count) {
                    0 -> {
                        currentCodeView?.setText("")
                        currentCodeView?.showCursor()
                    }
                    1 -> {
                        currentCodeView?.setText("*")
                        currentCodeView?.setTextSize(50f)
                        // After the fourth cell (start 3) there is no next cell, so no cursor is
                        // shown.
                        if (start < 3) {
                            (binding.codeContainer.getChildAt(start + 1) as SmsCodeLayout).showCursor()
                            return
                        }
                    }
                    else -> {
                        (0 until count).forEach {
                            val index = start + it
                            when {
                                index > 3 -> return
                                index <= 3 -> (binding.codeContainer.getChildAt(index) as SmsCodeLayout?)?.setText(s[index].toString())
                            }
                        }
                        // The cursor moves to the cell just after the inserted run. For example,
                        // start 0 with count 2 puts it on cell 2.
                        val index = start + count
                        when {
                            index > 3 -> return
                            else -> (binding.codeContainer.getChildAt(index) as SmsCodeLayout).showCursor()
                        }
                    }
                }
            }
        }
    }

    private fun bindClickListeners() {
        binding.codeDigit1.setOnClickListener(this)
        binding.codeDigit2.setOnClickListener(this)
        binding.codeDigit3.setOnClickListener(this)
        binding.codeDigit4.setOnClickListener(this)
    }

    private fun setupCodeInput() {
        binding.mEtCodeReal.filters = arrayOf(SpaceInputFilter())
        binding.mEtCodeReal.addTextChangedListener(textWatcher)

        (binding.codeContainer.getChildAt(0) as SmsCodeLayout).showCursor()
        // The keyboard is shown 200 ms later through the view's message queue rather than
        // immediately.
        binding.mEtCodeReal.setOnKeyListener(null)
        binding.mEtCodeReal.postDelayed({
            InputHelper.showKeyboard(binding.mEtCodeReal, this)
        }, 200)
    }

    private fun updateTitleText() {
        // With a stored password the titles switch to verification. Without one, the
        // forgot-password hint is hidden.
        if (currentUser.parentControlPassword.length > 0) {
            binding.titleText.setText(R.string.parental_control_input_password_title)
            binding.subtitleText.setText(R.string.parental_control_input_password_subtitle)
        } else {
            binding.changePasswordHint.visibility = View.GONE
        }
    }

    private fun setupForgetPasswordTip() {
        val text = getString(R.string.parental_control_forget_password_tips)
        val filteredText = getString(R.string.parental_control_forget_password_tips_filter)
        // The substring filteredText inside the tip is made clickable and coloured. Tapping it
        // opens ParentControlCodeDialog with the user's mobile number and this binding.
        binding.changePasswordHint.text = text.applySpan(
            filteredText, object : ClickableSpan() {
                override fun onClick(widget: View) = ParentControlCodeDialog(this@SetPasswordActivity, currentUser.mobile, binding).show()
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ).applySpan(filteredText, ForegroundColorSpan(getColor(R.color.colorPrimary)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the box drawn on tap.
        binding.changePasswordHint.movementMethod = LinkMovementMethod.getInstance()
        binding.changePasswordHint.highlightColor = Color.TRANSPARENT
    }

    fun clearInputs() {
        // The watcher is detached while the fields are reset, so the resets do not pass through
        // the password logic. It is attached again afterwards.
        binding.mEtCodeReal.removeTextChangedListener(textWatcher)
        binding.mEtCodeReal.setText("") // Clear temp input field
        binding.codeDigit1.setText("")
        binding.codeDigit2.setText("")
        binding.codeDigit3.setText("")
        binding.codeDigit4.setText("")
        binding.codeDigit1.showCursor()
        binding.mEtCodeReal.addTextChangedListener(textWatcher)
        binding.mEtCodeReal.requestFocus()
    }

    private fun focusCodeInput() {
        binding.mEtCodeReal.requestFocus()
        // The selection is placed at the end of the text so the next keystroke appends to it.
        binding.mEtCodeReal.setSelection(binding.mEtCodeReal.text.length)
        InputHelper.showKeyboard(this)
    }

    private fun openParentControl() {
        startActivity(Intent(this, ParentControlActivity::class.java))
        // Finishing removes this screen, so going back does not return to the password entry.
        finish()
    }

    class SpaceInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            source?.let {
                // Returning an empty string rejects an insert that is exactly one space. Returning
                // null accepts any other source unchanged.
                if (" ".contentEquals(it)) {
                    return ""
                }
            }
            return null
        }
    }

    private fun loadCurrentUser() {
        // With no current user the method returns early, so currentUser stays uninitialized and
        // none of the setup below runs.
        val cuser = MainApplication.getInstance().component.appRepository.getCurrentUser() ?: return
        currentUser = cuser
        // These calls run only after currentUser is assigned, because updateTitleText and the
        // watcher read it.
        initStatusAndToolbar()
        bindClickListeners()
        updateTitleText()
        setupForgetPasswordTip()
        setupCodeInput()
    }

    override fun onClick(v: View?) {
        ClickTracker.trackViewClick(v)
        // Tapping any of the four cells focuses the hidden field and shows the keyboard.
        if (v?.id == R.id.mlCode_1 || v?.id == R.id.mlCode_2 || v?.id == R.id.mlCode_3 || v?.id == R.id.mlCode_4) {
            focusCodeInput()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = this.inflateContent(R.layout.parent_control_password)
        setContentView(contentView)
        // The binding is made on the container view found inside the inflated content, not on the
        // content root.
        binding = ParentControlPasswordBinding.bind(contentView.findViewById(com.synotor.bluemango.android.R.id.container))
        loadCurrentUser()
    }
}
