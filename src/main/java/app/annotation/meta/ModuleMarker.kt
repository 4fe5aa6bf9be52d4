/*
 * Marks annotation classes, and runtime retention keeps it readable through reflection.
 */
package app.annotation.meta

@DocumentedMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class ModuleMarker
