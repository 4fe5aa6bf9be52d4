/*
 * Runtime meta-annotation for annotation classes that is applied to itself and included in
 * generated documentation.
 */
package app.annotation.meta

@ScopeMarker
@DocumentedMarker
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class DocumentedMarker
