/*
 * Binary-retained annotation that is written into class files but is not visible to runtime
 * reflection.
 */
package app.annotation.source

import app.annotation.meta.DocumentedMarker
import app.annotation.meta.ModuleMarker

@ModuleMarker
@DocumentedMarker
@Retention(AnnotationRetention.BINARY)
@Target
annotation class ClassRetainedMarker
