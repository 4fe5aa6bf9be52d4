/*
 * Edit field that shows a clear icon at its end while it holds text and empties itself when that
 * icon area is tapped. TextChangeNotifier is always attached and drives both the icon and the
 * external callback. When the input type is plain number, PhoneFormatWatcher also regroups
 * mainland mobile numbers (login type Mobile with code 86) as 3-4-4 digits with spaces, and
 * SpaceFilter blocks typed spaces so only the watcher inserts them. rawText holds the last
 * space-free digits the watcher handled.
 */
package com.synotor.bluemango.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType

/**
 * 自动格式化的手机号输入框
 */
class EditTextWithClear @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
  private val clearDrawable: Drawable? =
    ResourcesCompat.getDrawable(resources, R.drawable.ic_clear_phone, null)
  private var textChangedCallback: TextChangedCallback? = null
  private var rawText = ""

  var loginType: LoginType = LoginType.Mobile

  var nationCode = "86"

  private val formatWatcher = PhoneFormatWatcher()
  private val textWatcher = TextChangeNotifier()
  private val spaceFilter = SpaceFilter()

  init {
    isFocusable = true
    isFocusableInTouchMode = true

    addTextChangedListener(textWatcher)
    // Compares the whole input type, so a number type with any extra flag gets neither formatting
    // nor the filter.
    if (inputType == InputType.TYPE_CLASS_NUMBER) {
      addTextChangedListener(formatWatcher)
      filters = arrayOf(spaceFilter)
    }

    // Shared across the events of one gesture: set by a down inside the trailing strip, then read
    // and reset by the up.
    var pressedOnClear = false
    setOnTouchListener(View.OnTouchListener { _, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          // Left edge of the icon area; with no drawable the strip is just the right padding.
          val barRect =
            width - paddingRight - (clearDrawable?.intrinsicWidth ?: 0)
          if (event.x > barRect) {
            pressedOnClear = true
          }
        }

        MotionEvent.ACTION_UP -> {
          if (pressedOnClear) {
            text!!.clear()
            hideClearIcon()
            pressedOnClear = false
            performClick()
            return@OnTouchListener true
          }
        }

        else -> return@OnTouchListener false
      }
      // Falling through returns false, so the EditText still handles ordinary touches itself.
      false
    })
  }

  fun setTextChangedCallback(textChangedCallback: TextChangedCallback) {
    this.textChangedCallback = textChangedCallback
  }

  private fun hideClearIcon() {
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
  }

  private fun showClearIcon() {
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clearDrawable, null)
  }

  val isChinaMobile: Boolean
    get() = loginType == LoginType.Mobile && nationCode == "86"

  inner class PhoneFormatWatcher : TextWatcher {
    override fun onTextChanged(
      s: CharSequence,
      start: Int,
      before: Int,
      count: Int
    ) {
    }

    override fun beforeTextChanged(
      s: CharSequence,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
      if (loginType == LoginType.Mobile && "86" == nationCode) {
        val inputText = s.toString()

        val newStr = inputText.replace(" ", "")
        // setText below re-enters this watcher; the stripped text then equals rawText and returns
        // early, which stops the recursion.
        if (newStr == rawText) {
          return
        }

        rawText = newStr

        val newFormatStr =
          StringBuilder(s.toString())
        if (rawText.length > 11) {
          // Keeps the first 11 digits; the re-entered call formats them with the two spaces.
          s.replace(0, s.length, rawText.substring(0, 11))
        } else {
          // Worked case: pasting 13812345 gives 138 12345 here, then 138 1234 5 after the next
          // block. With fewer than four digits the text is left as typed.
          if (rawText.length >= 4) {
            val firstFous = rawText.substring(0, 3)
            newFormatStr.replace(0, 3, firstFous)
            newFormatStr.insert(3, " ")
            newFormatStr.replace(
              4, newFormatStr.length,
              rawText.substring(3)
            )
          }
          if (rawText.length >= 8) {
            val firstFous = rawText.substring(3, 7)
            newFormatStr.replace(4, 8, firstFous)
            newFormatStr.insert(8, " ")
            newFormatStr.replace(
              9, newFormatStr.length,
              rawText.substring(7)
            )
          }
          setText(newFormatStr.toString())
        }
      }
      // Reached on every pass except the early return, in any login mode, so the cursor lands at
      // the end.
      setSelection(text!!.length)
    }
  }

  inner class TextChangeNotifier : TextWatcher {
    override fun onTextChanged(
      s: CharSequence,
      start: Int,
      before: Int,
      count: Int
    ) {
      // Toggles the icon on every change, including the clear done by the touch listener.
      if (s.isNotEmpty()) {
        showClearIcon()
      } else {
        hideClearIcon()
      }
    }

    override fun beforeTextChanged(
      s: CharSequence,
      start: Int,
      count: Int,
      after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
      textChangedCallback?.onTextChanged(s.toString())
    }
  }

  fun interface TextChangedCallback {
    fun onTextChanged(text: String)
  }

  internal inner class SpaceFilter : InputFilter {
    override fun filter(
      source: CharSequence?,
      start: Int,
      end: Int,
      dest: Spanned?,
      dstart: Int,
      dend: Int
    ): CharSequence? {
      return if (source != null) {
        // Drops an insertion only when it is exactly one space; longer strings, such as the
        // watcher's formatted text, pass unchanged.
        if (" ".contentEquals(source)) {
          ""
        } else null
      } else null
    }
  }
}
