/*
 * Marker for functions and constructors, kept in binaries without runtime visibility.
 */
package app.util

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
internal annotation class MethodOrCtorAnnotation
