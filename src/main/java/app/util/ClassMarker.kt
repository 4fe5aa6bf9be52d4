/*
 * Memberless marker annotation with default targets, kept in binaries, not at runtime.
 */
package app.util

@Retention(AnnotationRetention.BINARY)
internal annotation class ClassMarker
