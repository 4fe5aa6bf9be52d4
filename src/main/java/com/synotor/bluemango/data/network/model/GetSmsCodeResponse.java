package com.synotor.bluemango.data.network.model;

import io.realm.internal.Keep;

/**
 * 取得簡訊驗證碼的回應物件，內容為空。
 */
@Keep
public class GetSmsCodeResponse {
}
