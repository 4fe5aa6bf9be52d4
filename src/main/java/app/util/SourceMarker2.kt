/*
 * Source-only marker with empty targets; the compiler discards it, and it fits nowhere.
 */
package app.util

@Target()
@Retention(AnnotationRetention.SOURCE)
internal annotation class SourceMarker2
