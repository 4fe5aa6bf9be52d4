package com.alipay.sdk.app

import android.app.Activity

/**
 * Stands for the Alipay SDK's authorisation call (not served): a plain stand-in; every request
 * comes back cancelled by the user ("6001"), with no auth code.
 */
class AuthTask(private val activity: Activity) {
    /**
     * Returns at once without opening Alipay or a loading dialog, whereas the SDK call blocks
     * until the user finishes.
     */
    fun authV2(authInfo: String, showLoading: Boolean): Map<String, String> {
        return mapOf("resultStatus" to "6001", "result" to "", "memo" to "")
    }
}
