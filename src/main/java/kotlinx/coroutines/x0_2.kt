/*
 * Declares x0_2, a documented annotation tagged n0_2 that is kept in class files but not visible
 * through reflection.
 */
package kotlinx.coroutines

import ca.n0_2

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@n0_2
annotation class x0_2
