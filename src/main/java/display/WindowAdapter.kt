package display

import android.os.Build
import android.view.Window
import android.view.WindowManager

class WindowAdapter private constructor() {
    /**
     * Lets the window lay out into the display cutout on the short edges (API 28 and up), as
     * ScreenHelper.setImmersiveMode does.
     */
    fun adapt(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }
    }

    companion object {
        private val instance = WindowAdapter()

        fun getInstance(): WindowAdapter = instance
    }
}
