/*
 * Runtime-retained, documented marker meta-annotated with AnnotationInherit and InjectionTarget;
 * it declares no elements or @Target.
 */
package app.annotation.marker;

import meta.AnnotationInherit;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationInherit
@InjectionTarget
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EntryPoint {
}
