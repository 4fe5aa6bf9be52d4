package com.synotor.bluemango.data.network.model

import ca.KeepAnnotation

/**
 * alias holds the lower-case string form, not the enum name.
 */
@KeepAnnotation
enum class RetryType(var alias : String) {
    Lineup("lineup"), Album("album"), Practice("practice")
}
