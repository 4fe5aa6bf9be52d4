/*
 * Uploads a main log and an optional second log through the caller's upload function, and emits
 * true only when every upload reports true; a missing second file counts as success.
 */
package com.synotor.bluemango.service

import io.reactivex.Single
import java.io.File

/**
 * 日志上传服务
 * 通过 [upload] 上传主日志与可选的 Agora SDK 日志，成功后清理本地文件。
 */
object LogUploader {

    /**
     * @param upload 将日志文件以给定文件名上传并返回结果的函数
     */
    fun uploadLogs(
        logFile: File,
        agoraLogFile: File?,
        upload: (File, String) -> Single<Boolean>
    ): Single<Boolean> {
        val mainUpload = upload(logFile, "log.zip")
        val agoraUpload = agoraLogFile
            ?.let { upload(it, "log_agorartm.zip") }
            ?: Single.just(true)

        return Single.zip(listOf(mainUpload, agoraUpload)) { results ->
            // 全部上传成功时才为 true
            results.all { it == true }
        }.doOnSuccess { success ->
            if (success) {
                // Files are deleted only after an all-true result, so a false result or an upload
                // error keeps them for a later attempt.
                logFile.delete()
                agoraLogFile?.delete()
            }
        }
    }
}
