/*
 * Collects device identifiers: an MD5 of the Android ID, an MD5 of the IMEI below Android 10, and
 * the OAID as a raw-and-hashed pair. Every hash goes through md5, which returns "" for blank input
 * or when digesting fails, so a missing identifier yields "" rather than a hash. getOaid turns the
 * OAID library's callback into a suspending call that gives up after five seconds.
 */
package com.synotor.bluemango.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.github.gzuliyujiang.oaid.IGetter
import java.security.MessageDigest
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import app.logging.Logger

object DeviceIdentifiers {
    fun initSdk(context: Context) {
        // The cast throws ClassCastException if applicationContext is not an Application.
        DeviceIdentifier.register(context.applicationContext as Application)
    }

    @SuppressLint("HardwareIds")
    fun getAndroidIdHash(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return md5(androidId ?: "")
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return ""
        // Any exception, including a missing permission, is logged and yields "".
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val imei = tm.deviceId ?: ""
            md5(imei)
        } catch (e: SecurityException) {
            Logger.warn("DeviceIdHelper getImei SecurityException: ${e.message}")
            ""
        } catch (e: Exception) {
            Logger.warn("DeviceIdHelper getImei error: ${e.message}")
            ""
        }
    }

    suspend fun getOaid(context: Context): Pair<String, String> {
        // On timeout withTimeoutOrNull gives null, and the elvis turns that into "". This is the
        // same result as an error or a blank or placeholder OAID.
        val oaid = withTimeoutOrNull(5000L) {
            suspendCancellableCoroutine<String?> { cont ->
                DeviceID.getOAID(context, object : IGetter {
                    override fun onOAIDGetComplete(oaid: String?) {
                        val result = if (oaid.isNullOrBlank() || oaid == "00000000-0000-0000-0000-000000000000") "" else oaid
                        Logger.info("DeviceIdHelper getOaid: ${result.take(8)}...")
                        // The isActive check stops a callback that arrives after the timeout has
                        // cancelled the wait from resuming a finished continuation.
                        if (cont.isActive) cont.resume(result)
                    }

                    override fun onOAIDGetError(e: Exception?) {
                        Logger.warn("DeviceIdHelper getOaid error: ${e?.message}")
                        if (cont.isActive) cont.resume("")
                    }
                })
            }
        } ?: ""
        if (oaid.isBlank()) Logger.warn("DeviceIdHelper getOaid empty or timeout")
        return buildOaidPair(oaid)
    }

    /**
     * A blank OAID gives "" to "".
     */
    fun buildOaidPair(oaid: String): Pair<String, String> = oaid to md5(oaid)

    private fun md5(input: String): String {
        if (input.isBlank()) return ""
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(input.toByteArray())
            // %02x writes each byte as two lowercase hex digits, with negative bytes taken as
            // unsigned (-1 gives "ff"), so a digest is 32 characters.
            bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Logger.warn("DeviceIdHelper md5 error: ${e.message}")
            ""
        }
    }
}
