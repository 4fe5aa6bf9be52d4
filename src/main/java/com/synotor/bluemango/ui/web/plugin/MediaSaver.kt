/*
 * Prepares a local image or video file for export, then writes it either into the shared
 * MediaStore gallery or into a document Uri chosen through ACTION_CREATE_DOCUMENT. prepareMedia
 * runs first and fixes the MIME type and display name. Its Media result is used by saveToGallery,
 * or by createSaveIntent followed by writeOrDelete once the picker returns a Uri. Both save paths
 * copy bytes through copyInto. On failure, each path deletes the half-written target and rethrows
 * the original error.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.util.Locale

internal object MediaSaver {
    data class Media(val file: File, val name: String, val mimeType: String)

    fun prepareMedia(file: File, requestedName: String, isVideo: Boolean): Media {
        if (file.length() == 0L) throw IOException("Empty media")
        /**
         * For video, the MIME type comes only from the file extension. It falls back to video/mp4
         * when the extension is unknown or does not map to a video type.
         */
        val mimeType = if (isVideo) MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))?.takeIf { it.startsWith("video/") } ?: "video/mp4"
        else BitmapFactory.Options().run {
            // Decoding bounds only reads the image header, so the image is validated and typed
            // without allocating pixels. outMimeType reflects the decoded format, not the file
            // extension.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, this)
            if (outWidth <= 0 || outHeight <= 0) throw IOException("Invalid image")
            outMimeType ?: throw IOException("Unknown image type")
        }
        /**
         * image/jpeg becomes "jpg". Other types use MimeTypeMap, then fall back to the file's own
         * extension.
         */
        val extension = if (mimeType == "image/jpeg") "jpg" else MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: file.extension
        /**
         * The requested extension is always replaced: "photo.png" decoded as JPEG becomes
         * "photo.jpg", and ".png" becomes "image.jpg".
         */
        return Media(file, "${requestedName.substringBeforeLast('.', requestedName).ifBlank { "image" }}.$extension", mimeType)
    }

    fun saveToGallery(resolver: ContentResolver, media: Media): Uri {
        val isVideo = media.mimeType.startsWith("video/")
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, media.name)
            put(MediaStore.MediaColumns.MIME_TYPE, media.mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, (if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES) + "/qin")
            // IS_PENDING keeps the new item hidden from other apps until the copy succeeds and the
            // flag is cleared below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(collection, values) ?: throw IOException("Cannot create media")
        try {
            copyInto(resolver, media, uri)
            if (resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null) != 1) throw IOException("Cannot publish media")
            return uri
        } catch (error: Exception) {
            // Errors during cleanup are swallowed, so the caller sees the original failure.
            runCatching { resolver.delete(uri, null, null) }
            throw error
        }
    }

    fun createSaveIntent(media: Media) = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = media.mimeType
        putExtra(Intent.EXTRA_TITLE, media.name)
    }

    fun writeOrDelete(resolver: ContentResolver, media: Media?, uri: Uri) {
        try {
            // A null media is treated as a failure, so the document the picker already created is
            // deleted as well.
            copyInto(resolver, media ?: throw IOException("Pending media unavailable"), uri)
        } catch (error: Exception) {
            runCatching { DocumentsContract.deleteDocument(resolver, uri) }
            throw error
        }
    }

    fun copyInto(resolver: ContentResolver, media: Media, uri: Uri) {
        // A null stream from the resolver is turned into an IOException, so each caller's cleanup
        // still runs.
        resolver.openOutputStream(uri, "w")?.use { output -> media.file.inputStream().use { it.copyTo(output) } } ?: throw IOException("No output stream")
    }
}
