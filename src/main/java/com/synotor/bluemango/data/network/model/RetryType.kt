/*
 * Lists the kinds of retried records, each paired with a lowercase alias string.
 */
package com.synotor.bluemango.data.network.model

import androidx.annotation.Keep

@Keep
enum class RetryType(var alias : String) {
    Lineup("lineup"), Album("album"), Practice("practice")
}
