/*
 * Groups file and media helpers that run on the application context. They cover FileProvider
 * content URIs, MD5 hex digests, saving a decoded image into the shared Pictures collection,
 * copying a content URI into the cache directory, a practice video cache, and an RSA signature
 * check against a bundled public key. The helpers are independent of one another, except that the
 * signature check chains readPublicKeyPem, parsePublicKey and a SHA256withRSA verifier. Several
 * helpers log and return null on failure, while verifySignature throws CertificateException.
 */
package com.synotor.bluemango.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import app.logging.Logger as AppLogger
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.spec.X509EncodedKeySpec
import java.util.Locale

object MediaFiles : FileUtils() {
    /**
     * The context is fetched from MainApplication on each access rather than stored.
     */
    private val appContext: Context
        get() = MainApplication.getAppContext()

    private val fileProviderAuthority: String
        get() = "${DateUtils.getPackageName()}.provider"


    private val practiceVideoCacheDir: File
        get() = File("${FileUtils.getAppFilesDir().path}/practice_video/cache")

    fun toContentUri(context: Context, file: File): Uri{
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, fileProviderAuthority, file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun md5Hex(buffer: ByteArray): String? {
        val hexDigits = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f'
        )
        return runCatching {
            val mdTemp = MessageDigest.getInstance("MD5")
            mdTemp.update(buffer)
            val md = mdTemp.digest()
            val j = md.size
            val str = CharArray(j * 2)
            var k = 0
            for (byte0 in md) {
                val byte0Int = byte0.toInt()

                // Each byte becomes two lowercase hex characters, high nibble first; the mask
                // keeps the index within 0..15 for sign-extended bytes, so byte -1 gives "ff".
                str[k++] = hexDigits[byte0Int ushr 4 and 0xf]
                str[k++] = hexDigits[byte0Int and 0xf]
            }
            val md5 = String(str)
            AppLogger.logger.info( "get md5 for buffer success = $md5")
            md5
        }.onFailure { e ->
            AppLogger.logger.error("get md5 for buffer error = $e")
        }.getOrNull()
    }

    fun getMD5OfFile(filePath: String): String? {
        return runCatching {
            // The whole file is read into memory; md5Hex returns null on its own failure, so a
            // null result can come from either level.
            val md5 = md5Hex(File(filePath).readBytes())
            AppLogger.logger.info( "get md5 for file [$filePath] success = $md5")
            md5
        }.onFailure {
            AppLogger.logger.error( "get md5 for file [$filePath] error = $it")
        }.getOrNull()
    }

    /** 读取 uri 的 MIME 类型，取不到时按 image/jpeg 处理。 */
    fun getMimeType(context: Context, uri: Uri): String {
        // getType returns null for unknown or unresolvable URIs, and that case is treated as
        // image/jpeg.
        return context.contentResolver.getType(uri) ?: "image/jpeg"
    }



    fun saveImageToGallery(src: String, dst: String, mimeType: String) {
        var outputStream: OutputStream? = null

        // Only non-mp4 MIME types take this path; for an mp4 type the method writes nothing.
        if (!mimeType.contains("mp4")) {
            // 获得原始文件
            val origFile = File(src)
            // The file is decoded to a bitmap here and written back below as JPEG at quality 90.
            val bitmap = BitmapFactory.decodeFile(src)
             // 设置保存参数到ContentValues中
            val contentValues = ContentValues()
            // 设置文件名
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dst)
            // 设置文件类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

            // 兼容Android Q和以下版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                //增加一个相对路径，Android Q 以后保存到 Pictures/qin 目录
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/qin/")
            } else {
                // Below Android Q, the absolute path is stored in the DATA column instead of
                // RELATIVE_PATH.
                val target =
                    Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_PICTURES + "//qin//" + dst

                contentValues.put(MediaStore.MediaColumns.DATA, target)
            }
            val context = appContext
            val contentResolver = context.contentResolver

            // insert creates the MediaStore row and returns its content URI; if it returns null,
            // nothing is written and the source file is kept.
            var uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            //设置文件参数到ContentResolver
            if (uri != null) {
                try {
                    //获得文件内容存储的地方的OutputStream对象
                    outputStream = contentResolver.openOutputStream(uri)

                    //将源文件写入存储区域中
                    require(outputStream != null) { "Failed to open output stream." }
                    // require throws IllegalArgumentException, which the IOException catch does
                    // not handle, but the finally block still runs.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)

                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        bitmap.recycle()
                        // Once a write has been attempted, the source file is deleted whether or
                        // not compress succeeded.
                        origFile.delete()
                        outputStream?.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                }
            }
        }
    }

    private fun readPublicKeyPem(context: Context): String {
        // The PEM armor lines and all whitespace are stripped, which leaves only the Base64 body
        // for parsePublicKey.
        val bytes = context.resources.openRawResource(R.raw.rsa2048_v1_pub).use { it.readBytes() }
        val pemText = String(bytes, Charsets.UTF_8)
        return pemText
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace(Regex("\\s"), "")
    }

    private fun parsePublicKey(pubKeyPem: String): PublicKey {
        // The decoded bytes are a DER SubjectPublicKeyInfo, which is the format X509EncodedKeySpec
        // expects.
        val decoded = Base64.decode(pubKeyPem, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(decoded)
        return KeyFactory.getInstance("RSA").generatePublic(spec)
    }

    /**
     * Returns normally only when signatureKey is a valid SHA256withRSA signature over the UTF-8
     * bytes of responseStr; otherwise it throws CertificateException carrying encType and the
     * given cause.
     */
    fun verifySignature(context: Context, signatureKey: String, responseStr: String, encType: String, cause: Throwable) {
        val qxsc = readPublicKeyPem(context)
        AppLogger.logger.info( "qxs: qxsc = $qxsc, qxss = $signatureKey")

        val pubKey = runCatching {
            parsePublicKey(qxsc)
        }.onFailure {
            AppLogger.logger.error( "qxs: qxs gen error = $it")
        }.getOrNull() ?: throw CertificateException("qxs: failed for type [$encType] cause gen failed", cause)
        val sig = Base64.decode(signatureKey, Base64.DEFAULT)
        val verifier = java.security.Signature.getInstance("SHA256withRSA")
        verifier.initVerify(pubKey)
        verifier.update(responseStr.toByteArray(Charsets.UTF_8))
        val ok = verifier.verify(sig)
        if (!ok) {
            throw CertificateException("qxs: failed for type [$encType]", cause)
        }
    }

    /**
     * 从外部 content URI 中把文件拷贝到应用的 cache 目录，返回本地 File；失败时返回 null。
     *
     * @param originalName 原始文件名，用来推导扩展名。
     * @param prefix 生成本地文件名的前缀。
     */
    fun copyUriToCache(context: Context, uri: Uri, prefix: String, originalName: String?): File? {
        return try {
            val mime = context.contentResolver.getType(uri)
            // The extension is taken from the text after the last dot; if the name has no dot,
            // substringAfterLast returns the whole trimmed name.
            val fromExt = originalName?.trim()
                ?.substringAfterLast(".")
                ?.lowercase(Locale.ROOT)
                ?.takeIf { it.isNotEmpty() }
            // Precedence runs from an explicit name, to video/png/gif substrings in the MIME type,
            // to a MimeTypeMap lookup, and finally to .jpg; with no name, "video/quicktime" still
            // yields ".mp4".
            val ext = when {
                fromExt != null -> ".$fromExt"
                mime?.contains("video") == true -> ".mp4"
                mime?.contains("png") == true -> ".png"
                mime?.contains("gif") == true -> ".gif"
                !mime.isNullOrEmpty() -> {
                    val mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                    if (mimeExt != null) ".$mimeExt" else ".jpg"
                }
                else -> ".jpg"
            }
            // The millisecond timestamp gives copies with the same prefix distinct names when they
            // are made at different times.
            val file = File(context.cacheDir, "${prefix}_${System.currentTimeMillis()}$ext")
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            } ?: run {
                AppLogger.logger.error("copyUriToCache: openInputStream returned null for $uri")
                return null
            }
            // A zero-length copy counts as a failure, and the file is removed.
            if (file.length() == 0L) {
                AppLogger.logger.error("copyUriToCache: copied file is empty, deleting")
                file.delete()
                return null
            }
            AppLogger.logger.info("copyUriToCache: $uri -> ${file.absolutePath}, size=${file.length()}")
            file
        } catch (e: Exception) {
            AppLogger.logger.error("copyUriToCache failed: $e")
            null
        }
    }

    /** 练习实拍视频缓存总大小（字节）。 */
    fun getPracticeVideoCacheSize(): Long {
        val dir = practiceVideoCacheDir
        if (!dir.exists()) return 0L
        // Only the directory's direct entries are counted; listFiles returns null on an I/O error,
        // which gives 0.
        return dir.listFiles()?.sumOf { it.length() } ?: 0L
    }

    /** 清空练习实拍视频缓存目录。 */
    fun clearPracticeVideoCache() {
        val dir = practiceVideoCacheDir
        // Uses deleteRecursively from the FileUtils base on the whole directory.
        if (dir.exists()) deleteRecursively(dir)
    }
}
