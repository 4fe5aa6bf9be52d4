/*
 * Marker for functions only; retained in binaries, not at runtime.
 */
package app.util

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
internal annotation class MethodOnlyMarker
