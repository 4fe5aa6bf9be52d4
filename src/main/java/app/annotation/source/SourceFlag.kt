/*
 * Source-retained annotation that is discarded at compilation and never reaches class files.
 */
package app.annotation.source

import app.annotation.meta.DocumentedMarker
import app.annotation.meta.ModuleMarker

@ModuleMarker
@DocumentedMarker
@Retention(AnnotationRetention.SOURCE)
@Target
annotation class SourceFlag
