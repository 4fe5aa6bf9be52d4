/*
 * Marker for value parameters, kept in binaries but not visible at runtime.
 */
package app.util

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.BINARY)
internal annotation class ParameterMarker
