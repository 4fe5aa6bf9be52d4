/*
 * Opt-in marker stored in compiled binaries; using annotated declarations requires explicit
 * opt-in.
 */
package annotation

import kotlin.RequiresOptIn

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn
annotation class ApiStability
