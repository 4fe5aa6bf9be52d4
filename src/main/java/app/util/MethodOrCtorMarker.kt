/*
 * Applies to functions and constructors; binary retention hides it from reflection.
 */
package app.util

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
internal annotation class MethodOrCtorMarker
