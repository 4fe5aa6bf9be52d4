/*
 * Reads sizes and density from the application's default display to decide whether the device is a
 * tablet and to derive layout sizes. It also adjusts activity windows for immersive or
 * status-bar-padded layouts. Most values come from a fresh DisplayMetrics on each call. The
 * isTablet diagonal check drives the column count, preferred width, layout type and tablet flag.
 */
package com.synotor.bluemango.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.ui.base.BaseActivity
import java.lang.reflect.Method
import kotlin.math.pow
import kotlin.math.sqrt

object ScreenHelper {

    /**
     * Computed once, on first use of the object; getItemWidth returns this value, not
     * calcItemWidth.
     */
    private val defaultItemSize = 96.dpToPxInt()

    private fun calcItemWidth(): Int {
        val totalSpacing = calcTotalSpacing()
        val w: Int = getScreenWidth()
        // With 5 columns and a spacing of s px, the total spacing is 4*s. For a width of 1080 and
        // s = 42, each item is (1080 - 168) / 5 = 182 px, using integer division.
        return (w - totalSpacing) / getColumnCount()
    }

    private fun calcTotalSpacing(): Int {
        val spacing = 16.dpToPxInt()
        return spacing * (getColumnCount() - 1)
    }

    /**
     * Cutout insets exist only from API 28, and rootWindowInsets is null until the decor view is
     * attached, so both cases give null.
     */
    private fun Activity.getCutoutRects(): List<Rect>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.decorView.rootWindowInsets?.displayCutout?.boundingRects
        } else {
            null
        }
    }

    private fun getColumnCount(): Int = if (isTablet()) 10 else 5

    private fun calcAvailableHeight(): Float {
        val w: Int = getScreenWidth()
        return w - 0.4f * getColumnCount() * (calcItemWidth() + calcTotalSpacing())
    }

    /**
     * @note 当屏幕对角线尺寸不小于 8.0 英寸时,将其视为平板处理
     */
    @JvmStatic
    fun isTablet(): Boolean {
        // The diagonal in inches is computed from pixels divided by physical dpi on each axis. For
        // example, 1600x2560 at 320 dpi gives 5 and 8 inches, a diagonal of about 9.43, so a
        // tablet. 1080x2340 at 400 dpi gives about 6.44, so a phone.
        val appContext: Context = MainApplication.getAppContext()
        val wm = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        val widthPixels = dm.widthPixels
        val heightPixels = dm.heightPixels
        val dx = (widthPixels / dm.xdpi).toDouble()
        val dy = (heightPixels / dm.ydpi).toDouble()
        val inches = sqrt(dx.pow(2.0) + dy.pow(2.0))
        return inches >= 8.0
    }

    fun getLayoutType(): String {
        return if (isTablet()) "origin" else "small"
    }

    /**
     * Tablets get 60% of the width. Phones get 90% of the shorter side, so the value suits either
     * orientation; a 1080x2340 phone gives 972.
     */
    fun getPreferredWidth(): Int {
        return if (isTablet()) {
            (getScreenWidth() * 0.6).toInt()
        } else {
            (minOf(getScreenWidth(), getScreenHeight()) * 0.9).toInt()
        }
    }

    fun getDisplayMetrics(): DisplayMetrics {
        val appContext: Context = MainApplication.getAppContext()
        val wm: WindowManager =
            appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // If defaultDisplay is null, the metrics keep their zero defaults, so width and height
        // read as 0.
        wm.defaultDisplay?.getMetrics(metrics)
        return metrics
    }

    fun getScreenHeight(): Int {
        return getDisplayMetrics().heightPixels
    }

    fun getScreenWidth(): Int {
        return getDisplayMetrics().widthPixels
    }

    fun getStatusBarHeight(): Int {
        val resources = MainApplication.getAppContext().resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    fun getUsableWidth(): Int {
        val resultInt = calcAvailableHeight().toInt()
        return getScreenWidth() - resultInt
    }

    fun getItemWidth(): Int {
        return defaultItemSize
    }

    /**
     * 真实屏幕高度与可用高度之差
     */
    fun getNavigationBarHeight(): Int {
        // Returns the real display height, read through getRealMetrics by reflection, minus the
        // app-usable height from getMetrics. For example, 2400 - 2274 = 126. Any exception returns
        // 0.
        var heightPixels: Int
        var heightPixelWith: Int
        try {
            val appContext = MainApplication.getAppContext()
            val wm: WindowManager =
                appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display = wm.defaultDisplay

            val dm = DisplayMetrics()
            val c = Class.forName("android.view.Display")
            @SuppressLint("PrivateApi", "SoonBlockedPrivateApi")
            val method: Method = c.getMethod("getRealMetrics", dm.javaClass)
            method.invoke(display, dm)
            val dmWith = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dmWith)
            heightPixelWith = dmWith.heightPixels
            heightPixels = dm.heightPixels
            if (DeviceUtils.isTab) {
                // 比较两组尺寸各自的长边
                heightPixels = dm.widthPixels.coerceAtLeast(dm.heightPixels)
                heightPixelWith = dmWith.widthPixels.coerceAtLeast(dmWith.heightPixels)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }

        return heightPixels - heightPixelWith
    }

    fun setImmersiveMode(activity: Activity) {
        val window = activity.window
        val layoutParams = window.attributes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets content extend into the cutout along the short edges; this attribute exists
            // only from API 28.
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        }
        val layoutParamsFlag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        window.setFlags(layoutParamsFlag, layoutParamsFlag)
        val decorView = window.decorView
        // Hides the status and navigation bars and lays content out behind them. IMMERSIVE keeps
        // the bars hidden while the user interacts, until they swipe in from an edge.
        val option: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        decorView.systemUiVisibility = option
        val contentView: View = activity.findViewById<View>(android.R.id.content)
        // Clears any earlier padding, such as the status-bar top padding set by
        // applyStatusBarStyle.
        contentView.setPadding(0, 0, 0, 0)
    }

    fun hasDisplayCutout(activity: Activity): Boolean {
        val rect = activity.getCutoutRects()
        return rect?.isNotEmpty() ?: false
    }

    fun getTabletFlag(): Int {
        return if (ScreenHelper.isTablet()) 1 else 0
    }

    fun applyStatusBarStyle(
        activity: BaseActivity, @ColorRes colorRes: Int
    ) {
        val decorView = activity.window.decorView
        // 内容延伸到状态栏下方，并保持布局稳定
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = layoutFlags
        val rootView = activity.findViewById<View>(android.R.id.content)
        // The layout now extends under the status bar, so a top padding of the bar's height keeps
        // content below it while the background color fills the area behind the bar.
        rootView.setPadding(0, getStatusBarHeight(), 0, 0)
        rootView.setBackgroundColor(ContextCompat.getColor(activity, colorRes))

        activity.setStatusBarColor(colorRes, false)
    }
}
