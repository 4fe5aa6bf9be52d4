/*
 * Holds one stream's id, display name and volume as a mutable record.
 */
package com.synotor.bluemango.ui.liveroom.model

import androidx.annotation.Keep

@Keep
data class VolumeData(
    var streamId: String,
    var name: String,
    var volume: Int
)
