package com.alipay.mobile.android.verify.sdk

import android.app.Activity
import android.content.Context
import com.alipay.mobile.android.verify.sdk.interfaces.IService

/**
 * Stands for Alipay's face-verification SDK (not served): a plain stand-in. Every verification
 * comes back cancelled by the user ("6001"), so no identity is ever confirmed.
 */
object ServiceFactory {
    fun init(context: Context) {
    }

    fun create(activity: Activity): Builder = Builder()

    class Builder {
        fun build(): IService = IService { _, _, callback ->
            callback.onResponse(mapOf("resultStatus" to "6001"))
        }
    }
}
