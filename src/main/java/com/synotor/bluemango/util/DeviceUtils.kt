/*
 * Answers device and environment questions for the app: whether auto-rotate is on, whether the
 * build product matches a fixed product marker, and whether a Context can still be used. It also
 * builds a small on/off JSON payload and exposes flavour flags, of which isRestricted, isJPH and
 * isTeacherApp always report false.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

object DeviceUtils : DateUtils() {
    private val TV_PRODUCT = "changhong"

    /**
     * Picked lazily: on API 24 and above it uses a pattern with the XXX offset, otherwise the
     * inherited utcDateFormat.
     */
    private val isoFormatter: SimpleDateFormat by lazy {
        val isoFormat =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH)
            else utcDateFormat
        // UTC is set on whichever formatter was picked, so on the XXX pattern the offset always
        // prints as Z, for example 2020-01-01T08:00:00Z.
        isoFormat.timeZone = TimeZone.getTimeZone("UTC")
        isoFormat
    }

    private val shortTimeoutMs = 45 * 1000L
    private val sessionTimeoutMs = 45 * 60 * 1000L
    private val dailyTimeoutMs = 22 * 60 * 60 * 1000L
    private val monthTimeoutMs = 26 * 24 * 60 * 60 * 1000L
    private val yearTimeoutMs = 320 * 24 * 60 * 60 * 1000L

    fun buildStateJson(isOn: Boolean): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("state", if (isOn) "on" else "off")
        return jsonObject
    }

    /**
     * getInt throws when the setting is absent, so a missing setting is logged and reported as
     * off; only the stored value 1 counts as on.
     */
    fun isAutoRotateOn(contentResolver: ContentResolver): Boolean {
        try {
            return Settings.System.getInt(
                contentResolver,
                Settings.System.ACCELEROMETER_ROTATION
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            Timber.e(e, "access isAccelerometerOn fail")
            return false
        }
    }

    fun isTvProduct(): Boolean {
        // The match ignores case and looks for a substring, so any product name that contains the
        // marker counts.
        return Build.PRODUCT.contains(TV_PRODUCT, true)
    }

    /**
     * Non-Activity contexts are always accepted once they are non-null; only an Activity can be
     * rejected, when it is finishing or destroyed.
     */
    fun isContextValid(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity && (context.isDestroyed || context.isFinishing)) {
            Timber.e("context $context is not valid, return")
            return false
        }
        return true
    }

    fun isRestricted(): Boolean {
        return false
    }

    fun isNotRestricted(): Boolean {
        return !isRestricted()
    }

    /**
     * isTab: the device is a tablet, as ScreenHelper.isTablet measures it. The flavour flags below
     * are those of the student app, without the JPH tab.
     */
    val isTab: Boolean get() = ScreenHelper.isTablet()

    val isJPH: Boolean = false

    fun isTeacherApp(): Boolean {
        return false
    }
}
