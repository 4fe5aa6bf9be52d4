/*
 * Runtime-retained, documented marker meta-annotated with InjectionTarget and AnnotationMarker;
 * ModuleMarker in turn carries it.
 */
package app.annotation.marker;

import meta.AnnotationMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@InjectionTarget
@AnnotationMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BindingMarker {
}
