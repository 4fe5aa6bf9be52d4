package markers

import ca.n0_2
import ca.r0_2
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Meta-annotation with BINARY retention: present in bytecode, absent at runtime reflection.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@n0_2
@r0_2
annotation class KeepMarker
