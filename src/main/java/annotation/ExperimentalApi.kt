/*
 * Opt-in marker for classes and functions only, retained in binaries.
 */
package annotation

import kotlin.RequiresOptIn

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@RequiresOptIn
annotation class ExperimentalApi
