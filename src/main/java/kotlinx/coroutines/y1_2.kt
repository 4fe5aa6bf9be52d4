/*
 * Declares y1_2 for classes and functions, tagged n0_2 and kept in class files but not visible
 * through reflection.
 */
package kotlinx.coroutines

import ca.n0_2

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@n0_2
annotation class y1_2
