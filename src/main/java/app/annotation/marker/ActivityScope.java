/*
 * Runtime-retained, documented marker that carries the meta-annotations AnnotationMarker and
 * ViewModelKey and declares no elements.
 */
package app.annotation.marker;

import meta.AnnotationMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationMarker
@ViewModelKey
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ActivityScope {
}
