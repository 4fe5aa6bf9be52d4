package markers

import ca.k_2
import ca.r0_2
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * SOURCE retention: discarded at compile time, so it cannot be seen in bytecode or by reflection.
 * Applies to classes only.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
@k_2
@r0_2
annotation class SourceMarker
