/*
 * Runtime-retained, documented marker meta-annotated with AnnotationMarker and
 * ConfigurationMarker, the same pair that RequestScope carries.
 */
package app.annotation.marker;

import meta.AnnotationMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationMarker
@ConfigurationMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FragmentScope {
}
