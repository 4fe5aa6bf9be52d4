package annotation

import ca.n0_2
import ca.r0_2

/**
 * BINARY retention keeps this in class files, but reflection cannot see it at runtime.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@n0_2
@r0_2
annotation class ApiVersion
