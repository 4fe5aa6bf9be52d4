/*
 * Runtime-retained, documented marker that carries only AnnotationTarget, has no elements and
 * declares no @Target.
 */
package app.annotation.marker;

import meta.AnnotationTarget;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationTarget
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ComponentMarker {
}
