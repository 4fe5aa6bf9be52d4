package com.synotor.bluemango.data.network

import com.synotor.bluemango.util.ServerUrls
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

class NetworkApiImpl {
    /**
     * If the signal completes exceptionally, await rethrows that exception here instead of
     * returning a status.
     */
    private suspend fun awaitSignal(signal: CompletableDeferred<NetworkSettings.SyncStatus>): NetworkSettings.SyncStatus {
        return signal.await()
    }
    
    private suspend fun executeUnitBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Unit) {
        dispatchRequest(methodName, mode, block)
    }

    private suspend fun executeResultBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Any?): Any? {
        return dispatchRequest(methodName, mode, block)
    }

    private suspend fun executeFallbackBlock(methodName: String, mode: RetryPolicy, block: suspend () -> Any?): Any? {
        return dispatchRequest(methodName, mode, block)
    }

    private suspend fun signedPostRaw(url: String, body: JSONObject, headerWithSign: MutableMap<String, String>): String {
        return getApiService().postRaw(
            url = url,
            body = body,
            header = headerWithSign
        )
    }

    private suspend fun getRaw(url: String, header: Map<String, String>): String {
        return getApiService().getRaw(url, header)
    }

    private suspend fun submitQuestionnaire(token: String, environment: String, answers: JSONObject, header: MutableMap<String, String>) {
        // 令牌为空或环境与当前环境不一致时拒绝请求
        if (token.isBlank() || ServerUrls.getEnvironment() != environment) {
            // The check runs before any request is built, so a rejected call never reaches the
            // network.
            throw IllegalStateException("Check failed.")
        }
        val url = "${environment.trimEnd('/')}/api/v1/student/questionnaire"
        getApiService().postRaw(url = url, body = answers, header = header)
    }

    private suspend fun postRawJson(url: String, body: JSONObject, header: Map<String, String>): String {
        return getApiService().postRaw(url = url, body = body, header = header)
    }

    private suspend fun fetchUserInfoRaw(token: String, environment: String, header: MutableMap<String, String>): JSONObject {
        // 令牌为空或环境与当前环境不一致时拒绝请求
        if (token.isBlank() || ServerUrls.getEnvironment() != environment) {
            throw IllegalStateException("Check failed.")
        }
        val url = "${environment.trimEnd('/')}/api/v1/user/info"
        val raw = getRaw(url, header)
        // JSONObject throws JSONException when the body is not a JSON object, such as an array or
        // an empty body.
        return JSONObject(raw)
    }
}
