/*
 * Runtime-retained, documented marker meta-annotated with AnnotationMarker and ViewModelKey, the
 * same pair that ActivityScope carries.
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
public @interface ServiceScope {
}
