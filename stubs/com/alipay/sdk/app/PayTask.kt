package com.alipay.sdk.app

import android.app.Activity

/**
 * Stands for the Alipay SDK's payment call (not served). A billing stand-in: every payment comes
 * back unpaid, as cancelled by the user ("6001").
 */
class PayTask(private val activity: Activity) {
    /**
     * Returns at once without opening Alipay or a loading dialog, whereas the SDK call blocks
     * until the user finishes.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        return mapOf("resultStatus" to "6001", "result" to "", "memo" to "")
    }
}
