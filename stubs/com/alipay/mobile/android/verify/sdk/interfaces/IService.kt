package com.alipay.mobile.android.verify.sdk.interfaces

/** Stands for the face-verification service of Alipay's SDK (see ServiceFactory). */
fun interface IService {
    fun startService(request: Map<String, String>, showLoading: Boolean, callback: ICallback)
}

/** The verification's answer: "resultStatus" and the SDK's other fields. */
fun interface ICallback {
    fun onResponse(response: Map<String, String>)
}
