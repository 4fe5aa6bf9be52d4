/*
 * Bridges a web page's attachment requests to native work: picking files to upload, opening
 * downloaded files, and saving images or videos to the device gallery. For "file" downloads it
 * checks a per-account disk cache, shows a cancellable progress dialog, and opens the result with
 * the PDF preview or a chooser. The generation counter ties downloader callbacks to the download
 * that started them, so a cancelled or replaced download cannot dismiss a newer dialog or open a
 * file. For media saving, the saving flag and pendingResult carry state from downloadAndSave
 * through the system save screen to onActivityResult, and lifecycle callbacks purge stale cache
 * entries and temporary directories.
 */
package com.synotor.bluemango.ui.web.plugin

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.AttachmentUploader
import com.synotor.bluemango.util.MediaFiles
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import webpage.WebPage
import wendu.webviewjavascriptbridge.WVJBWebView
import java.io.File
import java.util.Locale
import java.util.UUID
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker

class AttachmentPlugin(webPageInterface: WebPage) : DefaultWebPlugin(webPageInterface) {
    private val disposables = CompositeDisposable()
    /**
     * Kept as a separate Lazy so the cache directory under filesDir is built only on first use,
     * once the activity is reachable.
     */
    private val cacheLazy = lazy { createDownloadCache() }
    private var downloadTask: AttachmentDownloader? = null
    private var progressDialog: ProgressDialog? = null

    // Incremented to discard callbacks of a cancelled or superseded download
    private var generation = 0
    private var attachmentType = WebPluginType.ATTACHMENT

    /**
     * Bumping the generation before cancelling makes any callback that is already queued on the
     * main handler compare unequal and do nothing.
     */
    private fun resetDownload() {
        generation++
        downloadTask?.cancel()
        downloadTask = null
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun startDownload(
        params: JSONObject,
        url: String,
        name: String,
        objectKey: String
    ) {
        // Only one file download runs at a time; a second request made while one is running is
        // dropped, not queued.
        if (downloadTask != null) return
        val fileName = FileNames.resolveFileName(name, objectKey, url)
        // With no signed-in user the request is ignored, because cache entries are scoped to the
        // account uuid.
        val accountUuid = webPage.viewModel().dataManager().getCurrentUser()?.uuid ?: return
        val provider = params.optString("provider", "tencent_cos")
        // With an object key the cache identity is provider, bucket and key, e.g.
        // "tencent_cos:b1:docs/a.pdf"; otherwise the raw url is the key, so the same object
        // reached through different urls shares one entry.
        val cacheKey = if (objectKey.isNotEmpty()) "$provider:${params.optString("bucket_name")}:$objectKey"
        else url

        try {
            downloadCache.purgeExpired()
            val entry = downloadCache.entryFor(accountUuid, cacheKey, fileName)
            // A cache hit opens the file directly, with no dialog and no network work.
            downloadCache.cachedFileFor(entry)?.let { file ->
                openFile(file)
                return
            }

            // The captured generation is what every later progress and finish callback is checked
            // against.
            val currentGeneration = ++generation
            val dialog =
                ProgressDialog(webPage.activity()).apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    setTitle(R.string.attachment_downloading)
                    setMessage(fileName)
                    max = 100
                    // The dialog starts indeterminate and switches to a percentage only after
                    // updateProgress sees a positive total.
                    isIndeterminate = true
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                    setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        webPage.activity().getString(R.string.all_cancel)
                    ) { dialogInterface, which ->
                        Tracker.onClick(dialogInterface, which)
                        resetDownload()
                    }
                    // Back-press cancellation goes through the same reset as the Cancel button, so
                    // both invalidate the running download's callbacks.
                    setOnCancelListener { resetDownload() }
                }
            progressDialog = dialog
            dialog.show()
            downloadTask = AttachmentDownloader(
                cache = downloadCache,
                entry = entry,
                progress = { received, total ->
                    mainHandler.post { updateProgress(currentGeneration, dialog, received, total) }
                },
                finished = { result ->
                    mainHandler.post {
                        // A stale finish, from a download already reset, is ignored entirely,
                        // including its failure toast.
                        if (currentGeneration == generation) {
                            downloadTask = null
                            dialog.dismiss()
                            progressDialog = null
                            result.onSuccess { file ->
                                if (accountUuid == webPage.viewModel().dataManager().getCurrentUser()?.uuid) openFile(file)
                            }
                            result.onFailure {
                                webPage.showToast(R.string.attachment_download_failed)
                            }
                        }
                    }
                },
            ).also {
                it.start(
                    context = webPage.activity(),
                    url = url,
                    headUrl = params.optString("head_url").takeIf { value -> value.isNotEmpty() },
                    useHead = params.has("provider") && provider == "tencent_cos",
                    prefetchUrl = params.optString("cdn_url").takeIf { value -> value.isNotEmpty() },
                )
            }
        } catch (e: Exception) {
            // Any exception from the cache or the dialog setup clears partial state, so the next
            // request is not blocked by the downloadTask guard.
            resetDownload()
            webPage.showToast(R.string.attachment_download_failed)
        }
    }

    private fun updateProgress(
        currentGeneration: Int,
        dialog: ProgressDialog,
        received: Long,
        total: Long,
    ) {
        if (currentGeneration != generation) return
        // An unknown or zero total keeps the bar indeterminate; e.g. 512 of 2048 bytes gives
        // (512/2048)*100 = 25.
        dialog.isIndeterminate = total <= 0
        if (total > 0) {
            dialog.progress = ((received.toDouble() / total) * 100).toInt().coerceIn(0, 100)
        }
    }

    private val downloadCache by cacheLazy

    private fun createDownloadCache(): AttachmentCache =
        AttachmentCache(File(webPage.activity().filesDir, "attachment-downloads"))

    /**
     * 下载文件到相册（Android 11+）
     */
    private fun downloadToGallery(
        url: String,
        dir: String,
        ext: String,
        name: String,
    ): Disposable = webPage.viewModel().dataManager()
        .fetchFollowList(url, dir, sanitizeFileName(name).ifEmpty { "${System.currentTimeMillis()}$ext" }.let { fileName ->
            if (getFileExtension(fileName).isNotEmpty()) fileName else "$fileName$ext"
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { file ->
                val mimeType = if (ext == ".mp4") "video/mp4" else "image/jpg"
                // The gallery entry gets a timestamp name; the sanitized page name is used only
                // for the downloaded file.
                val displayName = "${System.currentTimeMillis()}$ext"
                MediaFiles.saveImageToGallery(file.absolutePath, displayName, mimeType)
                webPage.showToast(R.string.action_save_image_alert_title)
            },
            { e ->
                Timber.w("media save failed: %s", e.javaClass.simpleName)
                webPage.viewModel().errorHandler.handleError(e)
            }
        )

    private fun getFileExtension(path: String): String {
        val lastSlash = path.substringBefore('?').substringAfterLast('/')
        val dotIndex = lastSlash.lastIndexOf('.')
        if (dotIndex < 0 || dotIndex >= lastSlash.length - 1) return ""
        return lastSlash.substring(dotIndex + 1)
    }

    private var saving = false
    private var pendingResult: MediaSaver.Media? = null

    private fun downloadAndSave(
        url: String,
        ext: String,
        name: String,
        isVideo: Boolean,
    ) {
        // Blocks overlapping saves; the flag is cleared on each error path and, below Android 10,
        // only once the save screen returns.
        if (saving) return
        saving = true
        // A random directory per save keeps concurrent temp files apart and lets cleanup delete
        // the whole folder.
        val tempDir = File(webPage.activity().cacheDir, "media-save/" + UUID.randomUUID())
        if (!tempDir.mkdirs()) {
            saving = false
            webPage.showToast(R.string.action_save_image_alert_failed)
            return
        }
        val single =
            webPage.viewModel().dataManager()
                .fetchFollowList(
                    url,
                    tempDir.absolutePath,
                    sanitizeFileName(name).ifEmpty { "${System.currentTimeMillis()}$ext" }.let { n ->
                        if (getFileExtension(n).isNotEmpty()) n else "$n$ext"
                    },
                )
                .subscribeOn(Schedulers.io())
                .map { downloadedFile ->
                    val media = MediaSaver.prepareMedia(downloadedFile, ext, isVideo)
                    // On Android 10 and above the media is written to the gallery here on the io
                    // thread; on older versions it is only prepared and handed to
                    // launchSaveIntent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaSaver.saveToGallery(webPage.activity().contentResolver, media)
                    }
                    media
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { cleanupTempFile(tempDir) }
        disposables.add(single.subscribe(
            { media ->
                launchSaveIntent(media)
            },
            {
                saving = false
                Timber.w("media save failed: %s", it.javaClass.simpleName)
                webPage.showToast(R.string.action_save_image_alert_failed)
            }
        ))
    }

    private fun cleanupTempFile(tempDir: File) {
        // The temp folder survives only while pendingResult points at a file inside it; in every
        // other case it is removed.
        if (pendingResult?.file?.parentFile != tempDir) tempDir.deleteRecursively()
    }

    private fun launchSaveIntent(media: MediaSaver.Media) {
        // Android 10 and above have already saved the media in downloadAndSave, so this path only
        // reports success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saving = false
            webPage.showToast(R.string.action_save_image_alert_title)
        } else {
            try {
                // Set before the intent is built so that, if the launch succeeds, the doFinally
                // cleanup leaves this media's folder in place.
                pendingResult = media
                val intent = MediaSaver.createSaveIntent(media)
                val fragmentWebPage = webPage as? Fragment
                if (fragmentWebPage != null) {
                    @Suppress("DEPRECATION")
                    fragmentWebPage.startActivityForResult(
                        intent,
                        19795
                    )
                } else {
                    @Suppress("DEPRECATION")
                    webPage.activity()
                        .startActivityForResult(intent, 19795)
                }
            } catch (e: Exception) {
                // Clearing pendingResult lets the doFinally cleanup delete the temp folder, since
                // nothing will come back to use it.
                pendingResult = null
                saving = false
                webPage.showToast(R.string.action_save_image_alert_failed)
            }
        }
    }

    /**
     * Backed by a var initialised to ATTACHMENT rather than a constant.
     */
    override val pluginType: WebPluginType get() = attachmentType

    override fun attachWebView(view: WVJBWebView) {
        super.attachWebView(view)
        registerHandlers(view)
    }

    private fun registerHandlers(webView: WVJBWebView) {
        // Each selection installs a new uploader with its own disposable set, bound to this call's
        // JS callback.
        webView.registerHandler("selectAttachment") { data, callback ->
            webPage.setAttachmentUploader(
                AttachmentUploader(
                    webPage.activity(),
                    webPage.viewModel().dataManager(),
                    CompositeDisposable(),
                    callback
                )
            )
            Timber.i("web attachment select result = $data")
            // The page data, possibly null, is passed straight through to the gallery picker.
            data?.let { webPage.getAttachmentUploader()!!.selectMediaFromGallery(it, callback) }
                ?: webPage.getAttachmentUploader()!!.selectMediaFromGallery(null, callback)
        }

        // Deletion needs no native work; the handler only logs the payload.
        webView.registerHandler("onDeleteAttachment") { data, _ ->
            Timber.i("onDeleteAttachment, data = $data")
        }

        registerCacheHandlers(webView)
    }

    private fun registerCacheHandlers(webView: WVJBWebView) {
        // Answers whether a download would be served from the cache, using the same key and name
        // rules as startDownload so both look up the same entry.
        webView.registerHandler("hasCachedAttachment") { data, callback ->
            val result =
                runCatching {
                    // With no signed-in user the answer is false; any exception while building the
                    // lookup also yields false through getOrDefault.
                    val accountUuid = webPage.viewModel().dataManager().getCurrentUser()?.uuid ?: return@runCatching false
                    val objectKey = data.optString("object_key")
                    val url = data.optString("url")
                    val cacheKey =
                        if (objectKey.isNotEmpty()) {
                            val provider = data.optString("provider", "tencent_cos")
                            "$provider:${data.optString("bucket_name")}:$objectKey"
                        } else {
                            url
                        }
                    downloadCache.cachedFileFor(
                        downloadCache.entryFor(
                            account = accountUuid,
                            identity = cacheKey,
                            name = FileNames.resolveFileName(data.optString("name"), objectKey, url),
                        )
                    ) != null
                }.getOrDefault(false)
            callback?.onResult(result)
        }

        webView.registerHandler("downloadAttachment") { data, _ ->
            if (data !is JSONObject) return@registerHandler
            val url = data.optString("url")
            if (TextUtils.isEmpty(url)) return@registerHandler
            val type = data.optString("type")
            val name = data.optString("name")
            val objectKey = data.optString("object_key")
            // Generic files go to the cache, dialog and open flow; everything else is treated as
            // media to save.
            if (type == "file") {
                startDownload(data, url, name, objectKey)
                return@registerHandler
            }
            // The extension is taken from the first of name, object key and url that has one, then
            // trimmed, stripped of a dot and lowercased, e.g. "PDF" becomes ".pdf".
            var ext = getFileExtension(name)
            if (ext.isEmpty()) ext = getFileExtension(objectKey)
            if (ext.isEmpty()) ext = getFileExtension(url)
            ext = ext.trim().removePrefix(".").lowercase(Locale.US)
            // With no extension anywhere, img falls back to ".jpg" and video to ".mp4"; any other
            // type ends up with no extension.
            ext = if (ext.isEmpty()) {
                when (type) {
                    "img" -> ".jpg"
                    "video" -> ".mp4"
                    else -> ""
                }
            } else {
                ".$ext"
            }

            // Android 11 and above download straight into the pictures folder; older versions go
            // through the temp folder and save flow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val pictureDir =
                    "sdcard/" + Environment.DIRECTORY_PICTURES + "/bluemango/"
                File(pictureDir).apply { if (!this.isDirectory) mkdirs() }
                disposables.add(downloadToGallery(url, pictureDir, ext, name))
            } else {
                downloadAndSave(url, ext, name, type == "video")
            }
        }
    }

    private fun sanitizeFileName(name: String): String {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return ""
        // Characters that are illegal in file names become underscores, e.g. "a/b:c.png" becomes
        // "a_b_c.png"; a blank name returns "" so callers substitute a timestamp.
        return trimmed.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: android.content.Intent?
    ) {
        // Only results for the request code used by launchSaveIntent are handled here.
        if (requestCode != 19795) return
        val media = pendingResult
        val uri = data?.data
        // Cleared before the asynchronous write, so later cleanups do not delete the same folder a
        // second time.
        pendingResult = null
        if (resultCode == Activity.RESULT_OK && uri != null) {
            disposables.add(Single.fromCallable {
                try {
                    // The write runs on the io thread, and the finally block removes the temp
                    // folder whether or not it succeeds.
                    MediaSaver.writeOrDelete(webPage.activity().contentResolver, media, uri)
                } finally {
                    media?.file?.parentFile?.deleteRecursively()
                }
                true
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { saved ->
                        saving = false
                        webPage.showToast(R.string.action_save_image_alert_title)
                    },
                    {
                        saving = false
                        webPage.showToast(R.string.action_save_image_alert_failed)
                    }
                )
            )
        } else {
            // The user cancelled or no target came back: the temp folder is dropped, and a failure
            // toast appears only for an OK result without a uri.
            media?.file?.parentFile?.deleteRecursively()
            saving = false
            if (resultCode == Activity.RESULT_OK) webPage.showToast(R.string.action_save_image_alert_failed)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Resetting invalidates any pending download callbacks before the disposables and the
        // pending temp folder are released.
        resetDownload()
        disposables.dispose()
        pendingResult?.file?.parentFile?.deleteRecursively()
        pendingResult = null
        super.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Expired cache entries are purged each time the page returns to the foreground.
        downloadCache.purgeExpired()
        val dirs = listOf(
            webPage.activity().getExternalFilesDir("document"),
            File(webPage.activity().filesDir, "photo")
        )
        // The cutoff is 7 days back, 604,800,000 ms; preview folders last modified at or before it
        // are deleted.
        val cutoff = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
        dirs.forEach { base ->
            File(base, "attachments").listFiles()
                ?.filter { child ->
                    child.isDirectory &&
                        child.name.startsWith("attachment_preview_") &&
                        child.lastModified() <= cutoff
                }
                ?.forEach { it.deleteRecursively() }
        }
    }

    /**
     * A main-looper handler used to move downloader callbacks onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
    }

    /** 打开文件：PDF 走内置预览，其他类型走系统 VIEW intent */
    private fun openFile(targetFile: File) {
        // PDFs go to the in-app preview and every other type to an external viewer.
        val ext = FileNames.extensionOf(targetFile.name)
        if (FileNames.isPdf(ext)) {
            openPdfPreview(targetFile)
            return
        }
        openWithExternalApp(targetFile)
    }

    /** 通过第三方应用打开文件 */
    private fun openWithExternalApp(targetFile: File) {
        runCatching {
            // The file is shared through a content uri with a one-time read grant, and the clip
            // data carries the grant to the app chosen in the chooser.
            val uri = MediaFiles.toContentUri(webPage.activity(), targetFile)
            val mimeType = FileNames.mimeTypeOf(FileNames.extensionOf(targetFile.name))
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                clipData = android.content.ClipData.newUri(webPage.activity().contentResolver, targetFile.name, uri)
                addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            webPage.activity().startActivity(android.content.Intent.createChooser(intent, targetFile.name))
        }.onFailure {
            Timber.e(it, "open downloaded file failed")
            // Failure shows a toast instead of propagating, since this runs from download and
            // cache callbacks.
            webPage.showToast(R.string.open_sheet_download_failed)
        }
    }

    /** 打开内置 PDF 预览 */
    private fun openPdfPreview(targetFile: File) {
        runCatching {
            val intent = android.content.Intent(
                webPage.activity(),
                AttachmentPdfPreviewActivity::class.java
            ).apply {
                putExtra("file_path", targetFile.absolutePath)
                // The display name is passed through fixAttachmentName, separate from the stored
                // path.
                putExtra("file_name", FileNames.fixAttachmentName(targetFile.name))
            }
            webPage.activity().startActivity(intent)
        }.onFailure {
            Timber.e(it, "open pdf preview failed")
            // If the preview cannot start, the PDF falls back to an external viewer.
            openWithExternalApp(targetFile)
        }
    }
}
