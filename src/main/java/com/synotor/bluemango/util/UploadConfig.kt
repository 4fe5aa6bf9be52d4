/*
 * Holds upload limits and user-facing alert texts for images, videos and files. Gson fills it from
 * JSON whose keys come from the SerializedName annotations, not from the property names.
 */
package com.synotor.bluemango.util

import com.google.gson.annotations.SerializedName

/**
 * Every property is read-only with no default. A JSON key change must be made in its annotation,
 * and renaming a Kotlin property leaves the parsed key unchanged.
 */
data class UploadConfig(
    @SerializedName("max_count")
    val maxCount: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("bucket")
    val bucket: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("img_min_size")
    val imgMinSize: Int,
    @SerializedName("img_min_size_alert") // todo 多语言
    val imgMinSizeAlert: String,
    @SerializedName("img_max_size")
    val imgMaxSize: Int,
    @SerializedName("img_crop_scale")
    val imgCropScale: Float,
    @SerializedName("img_file_size_limit")
    val imgFileSizeLimit: Int,
    @SerializedName("img_limit_alert")
    val imgLimitAlert: String,
    @SerializedName("video_duration_limit")
    val videoDurationLimit: Int,
    @SerializedName("video_duration_limit_alert") // todo 多语言
    val videoDurationLimitAlert: String,
    @SerializedName("video_quality")
    val videoQuality: String,
    @SerializedName("allowed_extensions")
    val allowedExtensions: Set<String>,
    @SerializedName("allowed_extensions_alert") // todo 多语言
    val allowedExtensionsAlert: String,
    @SerializedName("file_size_limit_alert")
    val fileSizeLimitAlert: String,
    @SerializedName("max_file_size")
    val maxFileSize: Long
)
