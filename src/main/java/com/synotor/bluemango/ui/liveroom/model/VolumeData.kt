package com.synotor.bluemango.ui.liveroom.model

import annotations.KeepAnnotation

/**
 * Volume for one stream. The var fields allow an instance to be updated in place.
 */
@KeepAnnotation
data class VolumeData(
    var streamId: String,
    var name: String,
    var volume: Int
)
