/*
 * Lets a web page pick images, videos or documents through a JavaScript bridge callback, then
 * checks each pick, copies it into the cache and uploads it to the configured bucket. The result
 * goes back to the page as a JSON object with result success, error or cancel.
 * selectMediaFromGallery parses the config and opens the picker. handleSelectMediaResult takes the
 * picker's Intent, and onActivityResult takes a crop result and feeds it back into
 * handleSelectMediaResult. Accepted files go into uploadItems, while videos that need compression
 * pass through startCompressVideos first. showUploadView then adds a floating progress window, and
 * startUpload uploads the items strictly one after another. uploadConfig, uploadItems and
 * uploadedCount are shared by every step, and pendingItems, future and cancelTask track a running
 * video compression.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import app.logging.Logger

import io.reactivex.Observable

import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.AppTaskExecutor
import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import com.synotor.bluemango.databinding.ViewUploadFileBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.common.AppUCropActivity

import app.data.AppRepository
import app.compress.VideoCompressor

import com.yalantis.ucrop.UCrop

import storage.DeviceUuidFiles

import org.json.JSONArray
import org.json.JSONObject

import com.bytedance.applog.tracker.ClickTracker

import wendu.webviewjavascriptbridge.WVJBWebView

import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Future
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * callback is replaced on each selectMediaFromGallery call, so results always go to the most
 * recent caller. compositeDisposable holds the upload subscription and is disposed when the user
 * cancels.
 */
class AttachmentUploader(
    private val activity: BaseActivity,
    private val dataManager: AppRepository,
    private val compositeDisposable: CompositeDisposable,
    private var callback: WVJBWebView.WVJBResponseCallback<Any?>?
) {
    /**
     * The progress view is added straight to the window manager as a floating panel over the
     * activity, not placed in the activity's layout.
     */
    private val windowManager =
        activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Inflated once by ensureUploadView and reused for later uploads. The four view fields below
     * are cached from this binding at inflation time.
     */
    private var binding: ViewUploadFileBinding? = null
    private var progressBar: ProgressBar? = null
    private var cancelView: TextView? = null
    private var retryView: TextView? = null
    private var progressText: TextView? = null

    // 当前待上传文件列表
    private var uploadItems = ArrayList<UploadItem>()


    // 上传配置信息
    private var uploadConfig: UploadConfig? = null

    // 跟踪已成功上传图片的数量
    private var uploadedCount = 0

    // 视频压缩后台任务引用
    private var cancelTask: Runnable? = null

    // 用于跟踪压缩操作是否被取消
    private var future: Future<*>? = null

    // 压缩过程中待上传文件
    private var pendingItems: List<UploadItem> = emptyList()

    /**
     * Shown only while videos compress. onProgress sets its progress, and the cancel button routes
     * through onCancelClicked to cancelCompress.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(activity).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setMessage(activity.getString(R.string.compress_video_hint))
            setButton(activity.getString(R.string.alert_default_cancel)) { dialog, which ->
                onCancelClicked(dialog, which)
            }
        }
    }

    /**
     * Width is the screen width minus 48dp, capped at 360dp. For example, a 1080 px screen at
     * density 3 gives min(1080 - 144, 1080) = 936 px, and a 2560 px screen at density 2 gives
     * min(2464, 720) = 720 px. FLAG_NOT_FOCUSABLE keeps key input going to the activity
     * underneath.
     */
    private fun createLayoutParams() = WindowManager.LayoutParams().apply {
        type = WindowManager.LayoutParams.TYPE_APPLICATION
        format = PixelFormat.TRANSLUCENT
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        val displayMetrics = activity.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val density = displayMetrics.density
        width = Math.min(screenWidth - (48 * density).toInt(), (360 * density).toInt())
        height = WindowManager.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
    }

    /**
     * Lazy, so the display metrics are read when the view is first added, not when the uploader is
     * constructed.
     */
    private val layoutParams by lazy { createLayoutParams() }


    /**
     * item.path points at a cache copy (from copyUriToCache or compression), so it is deleted once
     * uploaded. A retry skips uploaded items, so the copy is not needed again.
     */
    private fun onUploadSuccess(item: UploadItem) {
        Logger.info(
            "${item.path} upload success, " +
                    "uploadConfig = ${uploadConfig}"
        )
        File(item.path).delete()
        onItemUploaded()
    }

    /**
     * An error ends the whole concatMap stream in startUpload, so later items are not attempted.
     * The retry view lets the user restart from the first item that is not yet uploaded.
     */
    private fun onUploadError(e: Throwable) {
        binding?.uploadStatusText?.setText(R.string.common_upload_failed)
        retryView?.visibility = View.VISIBLE
        Logger.error("upload file failed, show re-upload error = ${e}")
        e.printStackTrace()
    }


    /**
     * Images are compressed before upload unless the config type is file or the image was already
     * compressed. For example, a PNG picked in img mode is compressed first, and on a retry
     * imageEncoded is true, so the kept JPEG is uploaded without compressing it again.
     * uploadConfig must be set before this runs.
     */
    private fun uploadWithCompression(item: UploadItem): Observable<UploadState> {
        return if (item.resourceType == "file" || !item.isImage || item.imageEncoded) {
            uploadToCos(item)
        } else {
            val config = uploadConfig!!
            // The compressed file is the resource of Observable.using, so deleteIfNotSource runs when
            // the upload stream ends or is disposed. Once updateItemAfterCompress has pointed
            // item.path at it, the paths match and the file is kept for a retry. Otherwise it is
            // deleted.
            Observable.using(
                { compressImage(item, config) },
                { compressed -> prepareCompressedItem(item, compressed) },
                { compressed -> deleteIfNotSource(item, compressed) }
            ).subscribeOn(Schedulers.io())
        }
    }

    /**
     * img_file_size_limit is in KB and is turned into bytes here. For example, 500 becomes 512000.
     */
    private fun compressImage(item: UploadItem, config: UploadConfig): File {
        val imgMaxSize = config.imgMaxSize
        val maxBytes = config.imgFileSizeLimit * 1024L
        return ImageCompressor.compressImage(File(item.path), imgMaxSize, maxBytes)
    }

    /**
     * Switches to the main thread before mutating the item, where the progress and result code
     * also read its fields.
     */
    private fun prepareCompressedItem(item: UploadItem, compressed: File): Observable<UploadState> {
        return Observable.just(compressed)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { updated -> updateItemAfterCompress(item, compressed, updated) }
    }

    /**
     * compressed and updated are the same File, taken from Observable.just. The item is rewritten
     * as a JPEG. For example, objectKey "p/uuid.png" with extension "png" becomes "p/uuid.jpg",
     * and fileName "photo.png" becomes "photo.jpg". With an empty extension the suffix is empty,
     * so ".jpg" is simply appended.
     */
    private fun updateItemAfterCompress(
        item: UploadItem,
        compressed: File,
        updated: File
    ): Observable<UploadState> {
        // Removes the pre-compression cache copy before the path is repointed. After this,
        // deleteIfNotSource sees matching paths and keeps the compressed file.
        File(item.path).delete()
        item.path = compressed.path
        val suffix = if (item.extension.isEmpty()) "" else ".${item.extension}"
        item.objectKey = item.objectKey.removeSuffix(suffix) + ".jpg"
        item.mimeType = "image/jpeg"
        item.extension = "jpg"
        item.fileName = File(item.fileName).nameWithoutExtension + ".jpg"
        item.fileSize = compressed.length()
        item.imageEncoded = true
        return uploadToCos(item)
    }

    /**
     * The future is cancelled before anything else, so the compression callbacks see isCancelled
     * and return without starting an upload.
     */
    private fun cancelCompress() {
        Logger.warn("user cancel video compress")
        progressDialog.dismiss()
        // 取消后台压缩任务
        future?.let {
            future?.cancel(true)
        }

        // 删除压缩线程中生成文件
        pendingItems.forEach { item ->
            File(item.path).delete()
        }
        // Cleared so a later onError has nothing left to delete.
        pendingItems = emptyList()

        cancelTask?.let { c ->
            AppTaskExecutor.getInstance().execute(c)
        }
        cancelTask = null
    }

    /**
     * Deletes the cache copy of every item in the list. Copies of items already uploaded were
     * removed in onUploadSuccess, and deleting a missing file has no effect.
     */
    private fun deleteUploadFiles() {
        // 清理临时文件
        uploadItems.forEach { item -> File(item.path).delete() }
    }

    /**
     * Keeps the candidate when the item now points at it, and deletes it otherwise.
     */
    private fun deleteIfNotSource(item: UploadItem, candidate: File) {
        if (item.path != candidate.path) {
            candidate.delete()
        }
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        ClickTracker.trackDialogClick(dialog, which)
        cancelCompress()
    }

    /**
     * Compression runs as a task on AppTaskExecutor. Each callback hops to the main thread with
     * runOnMain before it touches the dialog or the window. pendingItems records the inputs so
     * that a cancel or an error can delete their cache copies.
     */
    private fun startCompressVideos(items: ArrayList<UploadItem>, videoQuality: String) {
        // 保存正在被压缩的 items
        pendingItems = items

        cancelTask = VideoCompressor.createCompressTask(
            items,
            videoQuality,
            object : VideoCompressor.CompressCallback {
                override fun onSuccess(resultList: ArrayList<UploadItem>) {
                    val isCanceled = future?.isCancelled
                    val size = resultList.size
                    Logger.info("onComplete, canceled = $isCanceled, size = $size")
                    // A null future means the task finished before submit returned a handle. Both
                    // that case and a cancelled future skip the upload.
                    if (future == null || (future?.isCancelled == true)) {
                        return // 已取消，直接退出
                    }

                    // 找出压缩失败（被跳过）的文件并删除
                    val resultPaths = resultList.map { it.path }.toSet()
                    // Deletes each input whose path is missing from the results. For example,
                    // inputs a and b with a result holding only a delete b.
                    items.filterNot { resultPaths.contains(it.path) }.forEach { item ->
                        File(item.path).delete()
                    }

                    // 将压缩成功的文件添加到待上传列表
                    resultList.forEach { item ->
                        uploadItems.add(item)
                        Logger.debug("compressVideo, file = ${item.path}")
                    }
                    pendingItems = emptyList()

                    // Videos are added to uploadItems after any images or files that were already
                    // queued, so the upload order is non-video items first, then videos.
                    AppTaskExecutor.getInstance().runOnMain {
                        progressDialog.dismiss()
                        showUploadView() // 显示上传视图
                    }
                }

                // Cache copies are deleted even when the user cancelled. The early return only
                // skips the UI step.
                override fun onError(e: Exception) {
                    // 压缩出错，删除所有临时文件
                    pendingItems.forEach { item ->
                        File(item.path).delete()
                    }
                    pendingItems = emptyList()
                    Logger.error("compress video error = ${e.message}")
                    if (future?.isCancelled == true) {
                        return // 已取消，直接退出
                    }
                    AppTaskExecutor.getInstance().runOnMain {
                        progressDialog.dismiss()
                        // With nothing else queued the page gets compress_failed, and otherwise
                        // the remaining non-video items are still uploaded.
                        if (uploadItems.isEmpty()) {
                            sendErrorResult("compress_failed")
                        } else {
                            showUploadView() // 上传其余文件
                        }
                    }
                }

                override fun onProgress(progress: Int) {
                    AppTaskExecutor.getInstance().runOnMain {
                        progressDialog.progress = progress
                    }
                    Logger.debug("current progress = $progress")
                }
            })
        // The returned Future is what cancelCompress and the callbacks check for cancellation.
        future = AppTaskExecutor.getInstance().submit(cancelTask!!)
    }

    /**
     * Builds the request from the configured bucket and the item's objectKey, file and MIME type.
     * The returned UploadState stream carries both progress events and the final Success.
     */
    private fun uploadToCos(item: UploadItem): Observable<UploadState> {
        val config = uploadConfig!!
        return dataManager.loginWithTencent(
            CosUploadRequest(
                config.bucket,
                item.objectKey,
                File(item.path),
                item.mimeType
            )
        )
    }

    /**
     * The pre-increment counts this item before the comparison. For example, with 3 items the
     * first success shows progress 33 (1/3*100 truncated), the second shows 66, and the third
     * completes. On completion the attachment list is built from each item's json, filled in by
     * fillUploadResult, and the counter is reset for the next run.
     */
    private fun onItemUploaded() {
        if (++uploadedCount == uploadItems.size) {
            try {
                removeUploadView()
                Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("upload media remove uploading view error.")
            }
            val result = JSONObject()
            result.put("result", "success")
            val attachments = JSONArray()
            uploadItems.forEach { item ->
                val attachment = JSONObject()
                attachment.put("type", item.json?.optString("type", "img"))
                attachment.put("bucket_name", uploadConfig?.bucket ?: "")
                attachment.put(
                    "object_key",
                    item.json?.optString("object_key", "")
                )
                // Only file uploads report the original name and size.
                if (item.json?.optString("type") == "file") {
                    attachment.put("name", item.fileName)
                    attachment.put("size", item.fileSize)
                }
                attachments.put(attachment)
            }
            result.put("attachments", attachments)
            Logger.info(
                """
                COS Upload complete:
                - Result: success
                - Attachments: $attachments
            """.trimIndent()
            )
            callback?.onResult(result)
            uploadedCount = 0 // 重置计数
        } else {
            // 更新总进度（每张图片贡献 100/file.size%）
            updateProgress((uploadedCount.toFloat() / uploadItems.size * 100).toInt(), uploadedCount)
        }
    }

    /**
     * Takes the text after the last dot. "report.final.pdf" gives "pdf", while "archive." and
     * "README" give "".
     */
    private fun getFileExtension(fileName: String): String {
        val extensionStart = fileName.lastIndexOf('.')
        return if (extensionStart >= 0 && extensionStart < fileName.length - 1) {
            fileName.substring(extensionStart + 1)
        } else {
            ""
        }
    }

    /**
     * Only detaches a view that is currently attached. Window errors are logged rather than
     * thrown.
     */
    private fun removeUploadView() {
        binding?.root?.let { v ->
            if (v.parent != null) {
                try {
                    windowManager.removeView(v)
                } catch (e: Exception) {
                    Logger.exception(e, "Remove view from window failed")
                }
            }
        }
    }

    /**
     * inJustDecodeBounds reads the dimensions without decoding pixels. Both sides must reach
     * minSize, so with a minimum of 200 a 1920x150 image fails. A file that cannot be decoded
     * reports -1 sizes and so also fails.
     */
    private fun isImageSizeValid(file: File, minSize: Int): Boolean {
        if (minSize <= 0) return true

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)

        val width = options.outWidth
        val height = options.outHeight

        return width >= minSize && height >= minSize
    }

    private fun isExtensionAllowed(extension: String, allowedExtensions: Set<String>?): Boolean {
        return FileTypeFilter.isAllowed(extension, allowedExtensions)
    }

    /**
     * Duration is floored to whole seconds. For example, 60999 ms counts as 60 and passes a
     * 60-second limit. Missing duration metadata or a read error rejects the video, and the
     * retriever is released in every case.
     */
    private fun isVideoDurationValid(file: File, maxDurationSeconds: Int): Boolean {
        if (maxDurationSeconds <= 0) return true

        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            val durationMs = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?: return false

            durationMs / 1000 <= maxDurationSeconds
        } catch (e: Exception) {
            Logger.exception(e, "failed to read video duration: ${file.absolutePath}")
            false
        } finally {
            retriever.release()
        }
    }

    /**
     * The MIME filter follows the config type, and any other type allows both images and videos.
     * File mode uses ACTION_OPEN_DOCUMENT, and the others use ACTION_GET_CONTENT. Multiple
     * selection is allowed only when max_count is above 1. The result arrives under request code
     * 33.
     */
    private fun launchFilePicker() {
        val mimeTypes = when (uploadConfig?.type) {
            "video" -> arrayOf("video/*")
            "img" -> arrayOf("image/*")
            "file" -> FileTypeFilter.acceptTypes(uploadConfig?.allowedExtensions ?: emptySet())
            else -> arrayOf("image/*", "video/*")
        }
        val action = if (uploadConfig?.type == "file") {
            Intent.ACTION_OPEN_DOCUMENT
        } else {
            Intent.ACTION_GET_CONTENT
        }
        val intent = Intent(action).apply {
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, (uploadConfig?.maxCount ?: 1) > 1)
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        activity.startActivityForResult(
            Intent.createChooser(intent, "选择文件"),
            33
        )
    }

    /**
     * For example, " .PDF " becomes "pdf", "tar.GZ" becomes "gz", and null becomes "". Locale.US
     * keeps lowercasing independent of the device language.
     */
    private fun normalizeExtension(extension: String?): String {
        return extension
            ?.trim()
            ?.substringAfterLast(".")
            ?.lowercase(Locale.US)
            .orEmpty()
    }

    /**
     * Keeps first-seen order and drops blanks and duplicates. For example, ["PDF", ".pdf", "",
     * "docx"] gives {pdf, docx}. A missing key gives an empty set, which is passed on to
     * FileTypeFilter.
     */
    private fun parseAllowedExtensions(configJson: JSONObject): Set<String> {
        val extensions = configJson.optJSONArray("allowed_extensions") ?: return emptySet()
        val normalized = linkedSetOf<String>()
        for (i in 0 until extensions.length()) {
            val extension = normalizeExtension(extensions.optString(i))
            if (extension.isNotEmpty()) {
                normalized.add(extension)
            }
        }
        return normalized
    }

    /**
     * file_size_limit is in KB, so 1024 becomes 1048576 bytes. max_file_size is already in bytes.
     * Both defaults equal 20971520 bytes (20 MiB).
     */
    private fun parseFileSizeLimit(configJson: JSONObject): Long {
        return if (configJson.has("file_size_limit")) {
            configJson.optLong("file_size_limit", 20 * 1024L) * 1024L
        } else {
            configJson.optLong("max_file_size", 20 * 1024 * 1024L)
        }
    }

    /**
     * Zero limits mean no check: img_min_size 0 passes every image, img_file_size_limit 0 skips
     * the size check, and video_duration_limit 0 accepts any length. An img_crop_scale of 0
     * disables cropping.
     */
    private fun parseUploadConfig(configJson: JSONObject): UploadConfig {
        val maxCount = configJson.optInt("max_count", 1)
        val type = configJson.optString("type", "img")
        val bucket = configJson.optString("bucket", "")
        val path = configJson.optString("path", "")
        val imgMinSize = configJson.optInt("img_min_size", 0)
        val imgMinSizeAlert = configJson.optString("img_min_size_alert", "")
        val imgMaxSize = configJson.optInt("img_max_size", 0)
        // getDouble throws JSONException when img_crop_scale is present but not numeric.
        val imgCropScale = if (configJson.has("img_crop_scale")) {
            configJson.getDouble("img_crop_scale").toFloat()
        } else {
            0f
        }
        val imgFileSizeLimit = configJson.optInt("img_file_size_limit", 0)
        val imgLimitAlert = configJson.optString("img_limit_alert", "")
        val videoDurationLimit = configJson.optInt("video_duration_limit", 0)
        val videoDurationLimitAlert = configJson.optString("video_duration_limit_alert", "")
        val videoQuality = configJson.optString("video_quality", "")
        val allowedExtensions = parseAllowedExtensions(configJson)
        val allowedExtensionsAlert = configJson.optString("allowed_extensions_alert", "")
        val fileSizeLimitAlert = configJson.optString("file_size_limit_alert", "")
        val maxFileSize = parseFileSizeLimit(configJson)

        return UploadConfig(
            maxCount = maxCount,
            type = type,
            bucket = bucket,
            path = path,
            imgMinSize = imgMinSize,
            imgMinSizeAlert = imgMinSizeAlert,
            imgMaxSize = imgMaxSize,
            imgCropScale = imgCropScale,
            imgFileSizeLimit = imgFileSizeLimit,
            imgLimitAlert = imgLimitAlert,
            videoDurationLimit = videoDurationLimit,
            videoDurationLimitAlert = videoDurationLimitAlert,
            videoQuality = videoQuality,
            allowedExtensions = allowedExtensions,
            allowedExtensionsAlert = allowedExtensionsAlert,
            fileSizeLimitAlert = fileSizeLimitAlert,
            maxFileSize = maxFileSize
        )
    }

    /**
     * Asks the content provider for the display name and size. If the name has no extension, one
     * is taken from the MIME type. For example, an unnamed "application/pdf" becomes
     * "attachment.pdf". A size of 0 means unknown, and the caller then falls back to the length of
     * the copy.
     */
    private fun resolveFileMetadata(context: Context, uri: Uri, mimeType: String): OpenableFileMetadata {
        var fileName = ""
        var fileSize = 0L
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (cursor.moveToFirst()) {
                fileName = if (nameIndex >= 0) cursor.getString(nameIndex).orEmpty() else ""
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    fileSize = cursor.getLong(sizeIndex)
                }
            }
        }

        var extension = getFileExtension(fileName)
        if (extension.isEmpty()) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType).orEmpty()
        }
        extension = normalizeExtension(extension)
        if (fileName.isEmpty()) {
            fileName = if (extension.isNotEmpty()) "attachment.$extension" else "attachment"
        }
        return OpenableFileMetadata(fileName, fileSize, extension)
    }

    /**
     * The progress string gets the percentage, the number of completed items and the total count.
     */
    private fun updateProgress(progress: Int, completedCount: Int) {
        progressBar?.progress = progress
        progressText?.text = activity.getString(
            R.string.attachment_upload_progress,
            progress,
            completedCount,
            uploadItems.size
        )
    }

    /**
     * Tries the platform map, then the local table, then the caller's fallback. A fallback of
     * "image/jpeg" is not trusted for documents. For example, an unmapped "xyz" with fallback
     * "image/jpeg" gives "application/octet-stream".
     */
    private fun resolveMimeType(extension: String, fallback: String): String {
        val normalizedExtension = normalizeExtension(extension)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(normalizedExtension)
            ?: mimeTypeByExtension[normalizedExtension]
        if (!mimeType.isNullOrEmpty()) {
            return mimeType
        }
        return if (fallback.isNotEmpty() && fallback != "image/jpeg") {
            fallback
        } else {
            "application/octet-stream"
        }
    }

    /**
     * Clears the retry view and the progress bar before each new batch.
     */
    private fun resetProgressUi() {
        progressBar?.max = 100
        retryView?.visibility = View.GONE
        updateProgress(0, 0)
    }

    /**
     * Inflates the binding only once. addViewToWindow does nothing when the view is already
     * attached.
     */
    private fun ensureUploadView() {
        if (binding == null) {
            binding = ViewUploadFileBinding.inflate(activity.layoutInflater).apply {
                this@AttachmentUploader.progressBar = this.progressBar
                this@AttachmentUploader.cancelView = this.tvCancel
                this@AttachmentUploader.retryView = this.tvRetry
                this@AttachmentUploader.progressText = this.tvUploadProgress
            }
        }
        addViewToWindow(binding!!.root)
    }

    /**
     * The view must exist before the progress UI is reset and the upload starts. The click
     * listeners are set again on each call, replacing the earlier ones.
     */
    private fun showUploadView() {
        ensureUploadView()
        resetProgressUi()
        startUpload()
        cancelView?.setOnClickListener { v: View -> onCancelButton(v) }
        retryView?.setOnClickListener { v: View -> onRetryButton(v) }
    }

    /**
     * Disposing stops the upload in flight before the cache copies are deleted, and the page is
     * then told the user cancelled.
     */
    private fun onCancelButton(v: View) {
        ClickTracker.trackViewClick(v)
        try {
            removeUploadView()
            compositeDisposable.dispose() // 取消上传任务
            // 清理临时文件
            deleteUploadFiles()
            sendCancelResult()
        } catch (e: Exception) {
            Logger.error("cancel upload error = ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * startUpload recounts items that are already uploaded and skips them, so a retry resumes at
     * the item that failed.
     */
    private fun onRetryButton(v: View) {
        ClickTracker.trackViewClick(v)
        retryView?.visibility = View.GONE
        startUpload()
    }

    private fun addViewToWindow(view: View) {
        if (view.parent == null) {
            try {
                windowManager.addView(view, layoutParams)
            } catch (e: Exception) {
                Logger.exception(e, "Add view to window failed")
            }
        }
    }


    /**
     * The crop is written to a new JPEG in the cache. The aspect ratio is cropScale:1, so 1.5
     * gives 3:2, and the circular overlay appears only for a scale of 1. The crop intent is
     * redirected to AppUCropActivity, and its result comes back through onActivityResult under
     * request code 37.
     */
    private fun startCropActivity(uri: Uri, cropScale: Float) {
        val destinationUri = Uri.fromFile(
            File(activity.cacheDir, "avatar_crop_${UUID.randomUUID()}.jpg")
        )
        val request = UCrop.of(uri, destinationUri)
            .withAspectRatio(cropScale, 1.0f)
        val options = UCrop.Options().apply {
            setCircleDimmedLayer(cropScale == 1.0f)
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setCompressionQuality(100)
        }
        val intent = request.withOptions(options).getIntent(activity).apply {
            setClass(activity, AppUCropActivity::class.java)
        }
        activity.startActivityForResult(intent, 37)
    }

    /**
     * Overall progress counts finished items plus the current item's fraction. For example, with 4
     * items, 1 done and the current one at 50%, the result is (1 + 0.5) / 4 * 100 = 37. Events
     * with an unknown total (0 or less) are ignored.
     */
    private fun updateItemProgress(item: UploadItem, bytesSent: Long, totalBytes: Long) {
        if (totalBytes <= 0) return

        item.progress = (bytesSent.toDouble() / totalBytes * 100).toInt().coerceIn(0, 100)
        // 计算总进度（基于图片数量）
        val completedCount = uploadItems.count { it.uploaded }
        val totalProgress = (completedCount + item.progress / 100f) / uploadItems.size * 100
        updateProgress(totalProgress.toInt().coerceIn(0, 100), completedCount)
    }

    /**
     * concatMap uploads items one at a time in list order. uploadedCount starts at the number of
     * items already uploaded so that onItemUploaded still completes at the list size after a
     * retry. For example, with 3 items where the first succeeded, a retry starts the count at 1.
     */
    private fun startUpload() {
        binding?.uploadStatusText?.setText(R.string.attachment_uploading)
        Logger.info("before uploadMediaFile, uploadConfig.bucket = ${uploadConfig?.bucket}")
        Logger.info("uploadMediaFile")
        uploadedCount = uploadItems.count { it.uploaded }
        val disposable = Observable.fromIterable(uploadItems)
            .concatMap { item ->
                uploadSingleItem(item)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { item -> onUploadSuccess(item) },
                { throwable -> onUploadError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Items already uploaded produce nothing. Otherwise progress events update the UI, only
     * Success passes the filter, and the success step records the result and marks the item
     * uploaded before the item itself is emitted.
     */
    private fun uploadSingleItem(item: UploadItem): Observable<UploadItem> {
        if (item.uploaded) return Observable.empty()
        // The reported type depends on the config type and the item's MIME type. For example, a
        // video picked in the mixed mode is reported as video.
        val type = when {
            item.resourceType == "file" -> "file"
            item.isImage -> "img"
            item.isVideo -> "video"
            else -> "img_and_video"
        }

        return uploadWithCompression(item)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { action -> handleUploadEvent(item, action) }
            .ofType(UploadState.Success::class.java)
            .doOnError { error -> logUploadFailure(item, error) }
            .doOnNext { action -> fillUploadResult(item, type, action) }
            .map { action -> passThroughItem(item, action) }
    }

    private fun handleUploadEvent(item: UploadItem, action: UploadState) {
        if (action is UploadState.Uploading) {
            updateItemProgress(item, action.bytesSent, action.totalBytes)
        }
    }

    private fun logUploadFailure(item: UploadItem, error: Throwable) {
        Logger.error("${item.path} upload failure ${error.message}")
    }

    /**
     * The json stored here is what onItemUploaded later puts into the attachment list. Setting
     * uploaded makes retries skip the item.
     */
    private fun fillUploadResult(item: UploadItem, type: String, action: UploadState.Success) {
        val json = JSONObject()
        json.put("type", type)
        json.put("bucket_name", uploadConfig?.bucket)
        json.put("object_key", item.objectKey)
        if (type == "file") {
            json.put("name", item.fileName)
            json.put("size", item.fileSize)
        }
        item.json = json
        item.uploaded = true
    }

    private fun passThroughItem(item: UploadItem, action: UploadState.Success): UploadItem {
        return item // 流继续传递上传成功的item
    }

    /**
     * Used for compress_failed, crop_failed and no_valid_file. Nothing is sent when no callback is
     * set.
     */
    private fun sendErrorResult(message: String) {
        callback?.let { d ->
            val result = JSONObject()
            result.put("result", "error")
            result.put("message", message)
            d.onResult(result)
        }
    }

    fun sendCancelResult() {
        callback?.let { d ->
            val result = JSONObject()
            result.put("result", "cancel")
            d.onResult(result)
        }
    }

    /**
     * The config path is used as a plain prefix, with no separator added. For example, path "a/b/"
     * with "PNG" gives "a/b/<uuid>.png".
     */
    private fun generateObjectKey(extension: String): String {
        val normalized = normalizeExtension(extension)
        val fileExtension = if (normalized.isEmpty()) "" else ".$normalized"
        val prefix = uploadConfig?.path ?: ""
        return prefix + UUID.randomUUID().toString() + fileExtension
    }

    /**
     * Handles the crop result. Setting imgCropScale to 0 stops the re-entry into
     * handleSelectMediaResult from launching the cropper again. Any result other than RESULT_OK is
     * reported as a cancel.
     */
    fun onActivityResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val outputUri = UCrop.getOutput(intent)
            if (outputUri == null) {
                sendErrorResult("crop_failed")
                return
            }
            uploadConfig = uploadConfig?.copy(imgCropScale = 0f)
            handleSelectMediaResult(Intent().setData(outputUri))
        } else {
            sendCancelResult()
        }
    }

    /**
     * Starts a new batch: collects the URIs, caps them at max_count, checks and copies each file,
     * then either uploads or compresses videos first.
     */
    fun handleSelectMediaResult(intent: Intent?) {
        Logger.info("handleSelectMediaResult called, intent = $intent")

        if (intent == null) {
            // 用户未选择文件
            sendCancelResult()
            return
        }

        uploadItems = ArrayList<UploadItem>() // 重置列表
        val videoQuality = uploadConfig?.videoQuality
        val compressItems = ArrayList<UploadItem>()

        val maxCount = uploadConfig?.maxCount ?: 1

        // 提取所有 URI
        val uris = mutableListOf<Uri>()
        // Multiple selection arrives in clipData, and a single pick arrives in data.
        intent.clipData?.let { clipData -> // 多选时
            for (i in 0 until clipData.itemCount) {
                val uri = clipData.getItemAt(i).uri
                uris.add(uri)
            }
        } ?: run {
            // 单选时
            intent.data?.let { uris.add(it) }
        }

        if (uris.isEmpty()) {
            Logger.warn("handleSelectMediaResult, no uri selected")
            sendCancelResult()
            return
        }

        if (uris.size > maxCount) {
            Toast.makeText(
                activity,
                String.format(activity.getString(R.string.media_max_count_tips), maxCount),
                Toast.LENGTH_SHORT
            ).show()
            // For example, with max_count 3 and 5 picks, the first 3 are kept and the user sees a
            // toast.
            uris.subList(maxCount, uris.size).clear()
        }

        val cropScale = uploadConfig?.imgCropScale ?: 0f
        // Cropping applies only to a single image in img mode. Nothing is uploaded until the crop
        // returns through onActivityResult.
        if (uploadConfig?.type == "img" && cropScale > 0f && uris.size == 1) {
            startCropActivity(uris.first(), cropScale)
            return
        }

        // 处理每个 URI
        uris.forEach { uri ->
            var mimeType = MediaFiles.getMimeType(activity, uri)
            // Rejected picks below show the configured alert when it is non-empty, delete their
            // cache copy and continue with the next URI.
            val metadata = resolveFileMetadata(activity, uri, mimeType)
            val isFileUpload = uploadConfig?.type == "file"
            if (isFileUpload) {
                mimeType = resolveMimeType(metadata.extension, mimeType)
                // The extension check runs before copying, so a disallowed document is never
                // copied.
                if (!isExtensionAllowed(metadata.extension, uploadConfig?.allowedExtensions)) {
                    Toast.makeText(
                        activity,
                        uploadConfig?.allowedExtensionsAlert ?: "不支持的文件类型",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@forEach
                }
            }

            // A URI that cannot be copied is skipped without a message.
            val file = MediaFiles.copyUriToCache(
                activity,
                uri,
                "upload",
                if (isFileUpload) metadata.extension else null
            ) ?: return@forEach

            // The size from the provider is preferred, and the copy's length is used when it is
            // unknown.
            val fileSize = if (metadata.fileSize > 0) metadata.fileSize else file.length()
            if (isFileUpload && fileSize > (uploadConfig?.maxFileSize ?: 20 * 1024 * 1024L)) {
                Toast.makeText(
                    activity,
                    uploadConfig?.fileSizeLimitAlert ?: "文件大小超过限制",
                    Toast.LENGTH_SHORT
                ).show()
                file.delete()
                return@forEach
            }

            // 校验图片最小尺寸
            val minSize = uploadConfig?.imgMinSize ?: 0
            // The minimum-size check applies to any image MIME type, including images picked in
            // file mode.
            if (mimeType.contains("image") && !isImageSizeValid(file, minSize)) {
                uploadConfig?.imgMinSizeAlert?.let { alert ->
                    if (alert.isNotEmpty()) Toast.makeText(activity, alert, Toast.LENGTH_SHORT)
                        .show()
                }
                file.delete()
                return@forEach
            }

            // 校验图片文件大小
            if (mimeType.contains("image") && (uploadConfig?.imgFileSizeLimit
                    ?: 0) > 0 && file.length() / 1024 > uploadConfig!!.imgFileSizeLimit
            ) {
                // Reached when the copy is larger than img_file_size_limit in KB. For example, a
                // limit of 500 and a 614400-byte copy (600 KB) fail.
                uploadConfig?.imgLimitAlert?.let { alert ->
                    if (alert.isNotEmpty()) Toast.makeText(activity, alert, Toast.LENGTH_SHORT)
                        .show()
                }
                file.delete()
                return@forEach
            }

            // 校验视频时长
            if (mimeType.contains("video") && !isVideoDurationValid(file, uploadConfig?.videoDurationLimit ?: 0)) {
                // Reached when the video is longer than video_duration_limit or its duration
                // cannot be read.
                uploadConfig?.videoDurationLimitAlert?.let { alert ->
                    if (alert.isNotEmpty()) Toast.makeText(activity, alert, Toast.LENGTH_SHORT)
                        .show()
                }
                file.delete()
                return@forEach
            }

            // 构建上传项
            val item = UploadItem(
                path = file.absolutePath,
                mimeType = mimeType,
                json = null,
                objectKey = generateObjectKey(metadata.extension),
                fileName = metadata.fileName,
                fileSize = fileSize,
                extension = metadata.extension,
                resourceType = uploadConfig?.type ?: "img"
            )

            // 需要压缩的视频
            if (mimeType.contains("video") && !TextUtils.isEmpty(videoQuality)) {
                // Videos are queued for compression only when video_quality is non-empty. All
                // other items are uploaded as picked.
                compressItems.add(item)
            } else {
                uploadItems.add(item)
            }
        }

        // Reached when every pick was rejected or failed to copy.
        if (uploadItems.isEmpty() && compressItems.isEmpty()) {
            // 所有文件都不符合限制
            Logger.warn("handleSelectMediaResult, no valid files after copy")
            sendErrorResult("no_valid_file")
            return
        }

        if (compressItems.isEmpty()) {
            showUploadView()
        } else {
            progressDialog.show()
            // compressItems is only filled when videoQuality is non-empty, so it is non-null here.
            startCompressVideos(compressItems, videoQuality!!)
        }
    }

    /**
     * A null config keeps the previous uploadConfig. The callback is always replaced.
     */
    fun selectMediaFromGallery(uploadConfigJson: JSONObject?, d: WVJBWebView.WVJBResponseCallback<Any?>?) {
        uploadConfigJson?.let { configJson ->
            Logger.info("selectMediaFromGallery, uploadConfigJson = $configJson")
            uploadConfig = parseUploadConfig(configJson)
        }
        this.callback = d
        Logger.info("launch attachment picker")
        launchFilePicker()
    }

    private data class OpenableFileMetadata(
        val fileName: String,
        val fileSize: Long,
        val extension: String
    )

    companion object {
        /**
         * Fallback MIME types for document extensions, used by resolveMimeType after the platform
         * map.
         */
        private val mimeTypeByExtension = mapOf(
            "pdf" to "application/pdf",
            "txt" to "text/plain",
            "md" to "text/markdown",
            "markdown" to "text/markdown",
            "csv" to "text/csv",
            "rtf" to "application/rtf",
            "doc" to "application/msword",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "ppt" to "application/vnd.ms-powerpoint",
            "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "xls" to "application/vnd.ms-excel",
            "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
    }

    /**
     * Mutable per-file state. Compression changes path, objectKey, mimeType, fileName, fileSize
     * and extension, and a successful upload sets json and uploaded. progress stays within 0 to
     * 100.
     */
    data class UploadItem
    constructor(
        var path: String,
        var mimeType: String = "",
        var json: JSONObject?,
        var objectKey: String = "",
        var uploaded: Boolean = false,
        var progress: Int = 0,
        var fileName: String = "",
        var fileSize: Long = 0,
        var extension: String = "",
        var resourceType: String = "",
        var imageEncoded: Boolean = false
    ) {
        // Recomputed from mimeType on each read, so a compressed item set to image/jpeg still
        // counts as an image.
        val isImage: Boolean
            get() = DeviceUuidFiles.isImageMimeType(mimeType)

        val isVideo: Boolean
            get() = DeviceUuidFiles.isVideoMimeType(mimeType)
    }
}
