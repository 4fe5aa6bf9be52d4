/*
 * Keeps a snapshot of the user's three audio processing flags, taken when the view model is
 * created, and compares it with the current user record on request. checkSettingChanged reports
 * whether any flag differs, then copies the current values into the snapshot and serializes it
 * with JsonHelper, so each call measures change since the previous call. The nested data class
 * holds the device and user identifiers alongside the flags.
 */
package com.synotor.bluemango.ui.setting.liveroom

import android.app.Application
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Date
import javax.inject.Inject
import json.JsonHelper
import app.logging.Logger

@HiltViewModel
class LiveRoomSettingViewModel @Inject constructor(application: Application) :
    BaseViewModel(application) {
    /**
     * Requires a logged-in user when the view model is constructed, and the non-null assertion
     * throws otherwise.
     */
    val user = userManager.getCurrentUser()!!
    /**
     * Baseline for change detection. It is assigned in init and only mutated afterwards, never
     * replaced.
     */
    private var deviceSetting: VideoClassDeviceSetting? = null

    init {
        // Resolution level is not tracked here and stays null, and only the three flags take part
        // in the comparison.
        deviceSetting = VideoClassDeviceSetting(
            userManager.getDeviceUuidInSp(),
            user.uuid,
            resolutionLevel = null,
            enableDeviceAec = user.enableDeviceAec(),
            enableDeviceAgc = user.enableDeviceAgc(),
            enableNoiseSuppress = user.enableDeviceNoiseSuppress(),
        )
    }

    /**
     * Check video class device settings against the current user and update the stored settings
     *
     * @return (hasChanged to json) pair
     */
    fun checkSettingChanged(): Pair<Boolean, String?> {
        // Reads the current user again at call time, and the non-null assertion applies here as
        // well.
        val currentUser = userManager.getCurrentUser()!!
        val enableDeviceAec = currentUser.enableDeviceAec()
        val enableDeviceAgc = currentUser.enableDeviceAgc()
        val enableDeviceNoiseSuppress = currentUser.enableDeviceNoiseSuppress()

        // Example: a snapshot of aec=true, agc=true, noise=false against current aec=false gives
        // true. The false fallback would apply only if deviceSetting were null.
        val hasSettingChanged = deviceSetting?.isChanged(
            enableDeviceAec,
            enableDeviceAgc,
            enableDeviceNoiseSuppress
        ) ?: false

        // Updating after the comparison makes the next call compare against these values.
        deviceSetting?.apply {
            setEnableDeviceAec(enableDeviceAec)
            setEnableDeviceAgc(enableDeviceAgc)
            setEnableDeviceNoiseSuppress(enableDeviceNoiseSuppress)
        }

        // The JSON includes ctime, which is fixed when the snapshot is built in init and is not
        // refreshed by these setters.
        return hasSettingChanged to deviceSetting?.let { JsonHelper.toJson(it) }
    }

    /**
     * The SerializedName annotations map each field to its snake_case JSON key. The properties are
     * private, so the setters below are the only way to change the flags from outside.
     */
    data class VideoClassDeviceSetting(
        @SerializedName("device_uuid")
        private var deviceUuid: String,
        @SerializedName("user_uuid")
        private var userUuid: String,
        @SerializedName("resolution_level")
        private var resolutionLevel: String? = null,
        @SerializedName("is_echo_cancelled")
        private var enableDeviceAec: Boolean,
        @SerializedName("is_auto_volume")
        private var enableDeviceAgc: Boolean,
        @SerializedName("is_noise_reduced")
        private var enableNoiseSuppress: Boolean, // 'is_noise_reduced' in server
        @SerializedName("ctime")
        private var ctime: String = DateUtils.formatUtc(Date()),
    ) {

        /**
         * Logs each old and new value before comparing, and returns true when at least one of the
         * three flags differs.
         */
        fun isChanged(aec: Boolean, agc: Boolean, noiseSuppress: Boolean): Boolean {
            Logger.info(
                "video class setting check, aec = [%s -> %s], agc = [%s -> %s], noise = [%s -> %s]",
                this.enableDeviceAec, aec,
                this.enableDeviceAgc, agc,
                this.enableNoiseSuppress, noiseSuppress
            )
            return enableDeviceAec != aec || enableDeviceAgc != agc
                    || enableNoiseSuppress != noiseSuppress
        }

        fun setEnableDeviceAec(enableDeviceAec: Boolean) {
            this.enableDeviceAec = enableDeviceAec
        }

        fun setEnableDeviceAgc(enableDeviceAgc: Boolean) {
            this.enableDeviceAgc = enableDeviceAgc
        }

        fun setEnableDeviceNoiseSuppress(enableNoiseSuppress: Boolean) {
            this.enableNoiseSuppress = enableNoiseSuppress
        }
    }
}
