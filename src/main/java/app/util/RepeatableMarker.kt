/*
 * Repeatable marker for classes, functions and constructors, dropped after compilation.
 */
package app.util

@Repeatable
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.SOURCE)
internal annotation class RepeatableMarker
