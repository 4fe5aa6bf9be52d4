/*
 * Reduces any context to its applicationContext and returns the requested Hilt entry point from
 * the component found there.
 */
package dagger.hilt.android

import android.content.Context
import component.ComponentProvider
import dagger.hilt.EntryPoints

object d_2 {
    @JvmStatic
    fun a(context: Context, entryPoint: Class<*>): Any {
        return EntryPoints.get(
            ComponentProvider.fromContext(context.applicationContext),
            entryPoint
        )
    }
}
