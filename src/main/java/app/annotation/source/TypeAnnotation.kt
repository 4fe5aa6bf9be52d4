package app.annotation.source

import app.annotation.meta.DocumentedMarker
import app.annotation.meta.ModuleMarker

/**
 * 标记类型的注解.
 */
@ModuleMarker
@DocumentedMarker
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class TypeAnnotation
