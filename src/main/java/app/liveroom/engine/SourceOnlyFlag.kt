/*
 * Declares SourceOnly, a marker annotation kept only in source and tagged ModuleMarker.
 */
package app.liveroom.engine

import app.annotation.meta.ModuleMarker

@Retention(AnnotationRetention.SOURCE)
@ModuleMarker
annotation class SourceOnly
