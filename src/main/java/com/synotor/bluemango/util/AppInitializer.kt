/*
 * Exposes initialize and prepare as entry points; as written, both bodies perform no work.
 */
package com.synotor.bluemango.util

import android.app.Application

object AppInitializer {
    fun initialize(context: Application) {
    }

    fun prepare() {
    }
}
