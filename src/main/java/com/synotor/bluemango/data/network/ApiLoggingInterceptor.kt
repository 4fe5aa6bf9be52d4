/*
 * Logs each OkHttp call as it passes through the chain: the method and URL before sending, then
 * the status, message, URL and elapsed milliseconds once a response arrives. Successful statuses
 * log at info and all other statuses at debug. An exception from the rest of the chain is logged
 * at error and rethrown.
 */
package com.synotor.bluemango.data.network

import android.text.TextUtils
import app.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class ApiLoggingInterceptor : Interceptor {

    /**
     * 每次请求都会调用拦截器的 intercept 方法。实现思路：
     * 1）记录请求的方法与 URL
     * 2）使用 chain.proceed(request) 推进请求并获取响应
     * 3）拿到响应后记录耗时，并区分成功与错误日志输出
     *
     * @return Response 响应实例
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        Logger.info("OkHttp: --> ${request.method}  ${url}")

        val start = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            if (!TextUtils.isEmpty(url.toString())) {
                Logger.error("OKHttp: error occurred = $e, saving request for $url"); //error handling
            }
            throw e
        }

        // The time runs from just before proceed, and toMillis truncates, so a span of 1,500,000
        // ns logs as 1ms.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        if (response.isSuccessful) {
            Logger.info("OkHttp: <-- ${response.code} ${response.message} ${url} ${tookMs}ms")
        } else {
            Logger.debug("OkHttp: <-- ${response.code} ${response.message} ${url} ${tookMs}ms ")
        }
        Logger.verbose("<-- End Http")
        return response
    }




}
