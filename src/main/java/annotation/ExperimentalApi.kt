package annotation

import ca.n0_2
import ca.r0_2

/**
 * Limited to classes and functions. BINARY retention keeps it in class files but not for runtime
 * reflection.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@n0_2
@r0_2
annotation class ExperimentalApi
