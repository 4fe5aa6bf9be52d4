/*
 * Extends the uCrop crop screen so its toolbar sits below the system bars. After the base class
 * builds the layout, a window-insets listener re-pads the toolbar whenever insets are dispatched,
 * and an explicit request makes the first pass happen at once. If the layout has no toolbar, the
 * screen keeps uCrop's default look.
 */
package com.synotor.bluemango.ui.common

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.synotor.bluemango.android.R
import com.yalantis.ucrop.UCropActivity

/**
 * 重写 onCreate，用 AndroidX 的 ViewCompat 为 toolbar 的顶部 padding 加上状态栏高度。
 */
class AppUCropActivity : UCropActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<View>(R.id.toolbar) ?: return
        // The layout padding is captured once, so each inset pass adds to it instead of stacking
        // onto earlier results.
        val originalPaddingTop = toolbar.paddingTop

        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { view, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            view.setPadding(view.paddingLeft, originalPaddingTop + topInset, view.paddingRight, view.paddingBottom)
            insets
        }

        ViewCompat.requestApplyInsets(toolbar)
    }
}
