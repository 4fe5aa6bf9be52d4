/*
 * Downloads one object over HTTPS from the host named in url into a local file, building a new
 * service and transfer manager on every call. Each request the SDK builds is redirected, so HEAD
 * goes to headUrl and all other methods go to url. Progress and completion are passed on to the
 * caller's callbacks, and the returned lambda cancels the task.
 */
package com.synotor.bluemango.data.network.tencent

import android.content.Context
import android.net.Uri

import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager

import java.io.File

import validation.UrlValidator

object CosDownloader {
    /**
     * Downloads url into destination. Returns a function that cancels the task; onResult gets null
     * on success, otherwise the error.
     */
    fun download(
        context: Context,
        url: String,
        headUrl: String,
        destination: File,
        onProgress: (currentSize: Long, totalSize: Long) -> Unit,
        onResult: (Throwable?) -> Unit,
    ): () -> Unit {
        UrlValidator.validate(url)
        UrlValidator.validate(headUrl)

        // The URI's authority (host and any port) becomes the service host, and its path becomes
        // the object key passed to download.
        val uri = Uri.parse(url)
        // The region is fixed rather than taken from the URL, and only HTTPS is used.
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion("ap-guangzhou")
            .setHost(uri.authority)
            .isHttps(true)
            .setDebuggable(false)
            .builder()

        // The application context is used so that the service does not keep the caller's context
        // alive.
        val cosXmlService = CosXmlSimpleService(context.applicationContext, serviceConfig)
        val transferManager = TransferManager(
            cosXmlService,
            TransferConfig.Builder().build()
        )

        // The bucket argument is a fixed name. The destination's parent directory and its file
        // name are passed separately, so the file lands at the destination path itself.
        val task = transferManager.download(
            context.applicationContext,
            "attachment",
            uri.path,
            destination.parent,
            destination.name
        ) { request ->
            // HEAD requests go to headUrl, all others to url
            request.requestURL = if (request.method == "HEAD") headUrl else url
            null
        }
        task.setCosXmlProgressListener { currentSize, totalSize ->
            onProgress(currentSize, totalSize)
        }

        task.setCosXmlResultListener(
            DownloadResultListener { throwable ->
                onResult(throwable)
            },
        )
        // The caller keeps this lambda to stop the transfer; it captures only the task created
        // above.
        return {
            task.cancel()
        }
    }

    private class DownloadResultListener(
        private val finished: (Throwable?) -> Unit,
    ) : CosXmlResultListener {
        /**
         * Success maps to null, matching download's contract.
         */
        override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
            finished(null)
        }

        override fun onFail(
            request: CosXmlRequest?,
            clientException: CosXmlClientException?,
            serviceException: CosXmlServiceException?,
        ) {
            // A client error takes precedence over a service error, and a generic exception is
            // used when the SDK reports neither, so onResult always gets a non-null Throwable on
            // failure.
            finished(clientException ?: serviceException ?: IllegalStateException("Attachment download failed"))
        }
    }
}
