/*
 * Shows a full-height bottom sheet with a styled hint and an exit button. onCreateView inflates
 * the binding. onViewCreated wires the button, blocks cancel and styles the hint. onStart runs
 * once the dialog exists: it blocks outside taps and sizes the sheet, then posts setupBottomSheet
 * so the drag callback and peek height are applied after layout.
 */
package com.synotor.bluemango.ui.liveroom.business.classroom

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.functiontypes.Function0Arg
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.synotor.bluemango.databinding.LayoutIncludeClassHostBeAbsentBinding
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.UiUtil
import com.synotor.bluemango.util.applySpan
import com.synotor.bluemango.util.dpToPxInt
import com.synotor.bluemango.android.R
import com.bytedance.applog.tracker.ClickTracker

/**
 * The dialog is made non-cancelable and ignores outside taps, so exitBlock, run from the exit
 * button, is the way out. A sheet the fragment manager restores has no exitBlock: its button only
 * dismisses it, as the rebuilt room runs its own absence check and shows a new sheet if needed.
 */
class HostAbsentFragment(private val exitBlock: Function0Arg<Unit>? = null) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView, so binding throws if it is read before that.
     */
    private var _binding: LayoutIncludeClassHostBeAbsentBinding? = null
    private val binding: LayoutIncludeClassHostBeAbsentBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LayoutIncludeClassHostBeAbsentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.setCanceledOnTouchOutside(false)

            // Leaves an 80 dp gap above the sheet. For example, on a 2000 px screen at density 3
            // this gives 2000 - 240 = 1760 px.
            val height: Int = ScreenHelper.getScreenHeight() - 80.dpToPxInt()
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = height

            // Posting defers setupBottomSheet until the view is laid out. If no view exists the
            // call is skipped.
            this@HostAbsentFragment.view?.post { setupBottomSheet(dialog) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.exitButton.setOnClickListener(::onExitClick)

        val template = getString(com.synotor.bluemango.android.R.string.classroom_host_absent_dialog_hint)
        val emphasize = getString(com.synotor.bluemango.android.R.string.class_host_be_late_result_filter)

        setCancelable(false)

        // applySpan runs twice on the same emphasize text, once to add the primary colour and once
        // to make it bold. The 18 is passed unchanged to both calls.
        binding.hintText.text = template.applySpan(
            emphasize,
            ForegroundColorSpan(UiUtil.getColorCompat(com.synotor.bluemango.android.R.color.colorPrimary)),
            18
        ).applySpan(
            emphasize,
            StyleSpan(Typeface.BOLD),
            18
        )
    }

    private fun onExitClick(view: View) {
        ClickTracker.trackClick(view)
        // invoke returns Unit, which is non-null, so dismissAllowingStateLoss runs only when
        // exitBlock is null.
        exitBlock?.invoke() ?: dismissAllowingStateLoss()
    }

    /**
     * Sends the sheet back to the collapsed state as soon as the user starts dragging it.
     */
    class BottomSheetStateCallback(private val behavior: BottomSheetBehavior<*>) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

        /**
         * Any drag snaps back to collapsed. Because setupBottomSheet sets the peek height to the
         * full screen height, collapsed keeps the whole sheet visible.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    companion object {
        /**
         * The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog unless
         * onCreateDialog is overridden, and it is not overridden here.
         */
        private fun setupBottomSheet(dialog: Dialog) {
            (dialog as BottomSheetDialog).behavior.let { behavior ->
                behavior.addBottomSheetCallback(BottomSheetStateCallback(behavior))
                behavior.setPeekHeight(ScreenHelper.getScreenHeight())
            }
        }
    }
}
