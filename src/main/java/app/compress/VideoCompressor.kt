/*
 * Builds a Runnable that shrinks a batch of upload videos to fit a preset size box and reports the
 * outcome through a callback. createCompressTask resolves the level and allocates the retriever
 * and output lists, and the Runnable then runs compressVideos. For each video, compressVideos
 * reads metadata and either keeps the original item or transcodes it into a new file. On any
 * exception it deletes every temp file made so far and calls onError; otherwise onSuccess gets the
 * new list. The retriever and lists belong to one task and are never reset.
 */
package app.compress

import android.media.MediaMetadataRetriever
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.util.AttachmentUploader
import com.synotor.bluemango.util.FileUtils
import media.VideoTranscoder
import java.io.File
import java.util.UUID

/**
 * 视频压缩
 *
 */
object VideoCompressor {

    /**
     * Each run ends in exactly one of onSuccess or onError, called on whatever thread runs the
     * task.
     */
    interface CompressCallback {
        fun onSuccess(items: ArrayList<AttachmentUploader.UploadItem>)
        fun onError(e: Exception)
        fun onProgress(progress: Int)
    }

    // 视频压缩档位
    enum class CompressLevel(
        val level: String,
        val width: Int,
        val height: Int,
        val bitrate: Int,
        val frameRate: Int
    ) {
        /**
         * bitrate is in kbps and is multiplied by 1000 before transcoding. A negative frameRate
         * means the source rate is followed when the metadata gives one.
         */
        LOW("low", 640, 360, 768, 30),
        MEDIUM("medium", 640, 480, 2048, -1),
        HIGHEST("highest", 960, 540, 2048, -1);

        companion object {
            /**
             * Any string that matches no level falls back to LOW.
             */
            fun findByLevel(level: String): CompressLevel {
                for (compressLevel in values()) {
                    if (compressLevel.level == level) {
                        return compressLevel
                    }
                }
                return LOW
            }
        }
    }

    private fun compressVideos(
        originVideos: ArrayList<AttachmentUploader.UploadItem>,
        tempFiles: ArrayList<File>,
        callback: CompressCallback,
        retriever: MediaMetadataRetriever,
        videos: ArrayList<AttachmentUploader.UploadItem>,
        compressLevel: CompressLevel
    ) {
        try {
            var newPath: String
            var compressWidth: Int
            var compressHeight: Int
            var originWidth: Int
            var originHeight: Int
            var originBitrate: Int
            var originFrameRate: Float?
            var compressFrameRate: Int
            var compressBitrate: Int
            // Each video gets an equal slice of 0 to 100: with 3 videos step is 33, so slices
            // start at 0, 33 and 66. An empty list divides by zero here, and the catch below turns
            // that into onError.
            val step = 100 / originVideos.size
            var progress = 0
            for (video in originVideos) {
                val path = video.path
                // progress counts the videos already handled, so base is the start of this video's
                // slice.
                val base = progress * step
                // Takes the text after the last dot; a path with no dot yields the whole path.
                val postfix = path.split(".").last()
                newPath =
                    FileUtils.getScaleVideoDir(true) + "/" + UUID.randomUUID().toString() + "." + postfix

                retriever.setDataSource(path)
                // Missing metadata falls back to 640x480 and 400000; a non-numeric value throws
                // and ends in onError.
                originWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 640
                originHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 480
                originBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() ?: 400_000
                originFrameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.toFloat()

                compressWidth = compressLevel.width
                compressHeight = compressLevel.height
                compressFrameRate = compressLevel.frameRate
                compressBitrate = compressLevel.bitrate
                // A video already inside the preset box is passed through with json cleared, and
                // no temp file is made for it.
                if (originWidth <= compressWidth && originHeight <= compressHeight) {
                    progress++
                    videos.add(video.copy(json = null))
                } else {
                    val tempFile = File(newPath)
                    if (!tempFile.exists()) {
                        tempFile.createNewFile()
                    }
                    // The file is registered before transcoding so a failure later in the batch
                    // deletes it.
                    tempFiles.add(tempFile)
                    // Fits the source aspect ratio inside the box. For 1920x1080 at MEDIUM, 921600
                    // >= 691200, so the output is 640x360. For 1080x1920 at LOW, 388800 < 1228800,
                    // so the width becomes 202 and the output is 202x360.
                    if (originWidth * compressHeight >= originHeight * compressWidth) {
                        compressHeight = (originHeight * (compressWidth.toFloat() / originWidth)).toInt()
                    } else {
                        compressWidth = (originWidth * (compressHeight.toFloat() / originHeight)).toInt()
                    }
                    // 帧率降低 或 跟随原视频
                    if (originFrameRate != null && (compressFrameRate > originFrameRate || compressFrameRate < 0)) {
                        compressFrameRate = originFrameRate.toInt()
                    }
                    // 帧率不能为0 ，先进行次判断
                    if (compressFrameRate <= 0) {
                        compressFrameRate = VideoTranscoder.DEFAULT_FRAME_RATE
                    }
                    Logger.log("originWidth = $originWidth, originHeight = $originHeight, originBitrate = $originBitrate," +
                            " originFrameRate = $originFrameRate, postfix = $postfix")
                    Logger.log("compress, width = $compressWidth, Height = $compressHeight, Bitrate = $compressBitrate kbps," +
                            " frameRate = $compressFrameRate")
                    VideoTranscoder.create(MainApplication.getAppContext())
                            .input(path)
                            .output(newPath)
                            .width(compressWidth)
                            .height(compressHeight)
                            .frameRate(compressFrameRate)
                            .bitrate(compressBitrate * 1000) // kbps to bps
                            .progressListener {
                                // Maps this video's progress into its slice: base 33, step 33 and
                                // 0.5 give 49.
                                reportProgress(callback, base, step, it)
                            }
                            .process()
                    progress++
                    videos.add(video.copy(path = newPath, json = null))
                }
            }
        } catch (e: Exception) {
            for (file in tempFiles) {
                file.delete()
            }
            e.printStackTrace()
            callback.onError(e)
            Logger.logError(e, "compress video error")
            return
        } finally {
            // Runs on both success and error, before onSuccess is called.
            retriever.release()
        }
        callback.onSuccess(videos)
    }

    private fun reportProgress(callback: CompressCallback, base: Int, step: Int, it: Float) {
        callback.onProgress((base + it * step).toInt())
    }

    /**
     * Nothing is compressed until the returned Runnable is run, and the caller picks the thread.
     */
    fun createCompressTask(
        originVideos: ArrayList<AttachmentUploader.UploadItem>,
        level: String,
        callback: CompressCallback
    ): Runnable {
        Logger.log("video compressJson level = $level")
        val retriever = android.media.MediaMetadataRetriever()
        val videos = ArrayList<AttachmentUploader.UploadItem>(originVideos.size)
        val tempFiles = ArrayList<File>(originVideos.size)
        val compressLevel = CompressLevel.findByLevel(level)
        return Runnable { compressVideos(originVideos, tempFiles, callback, retriever, videos, compressLevel) }
    }


}
