/*
 * Runtime-retained, documented marker meta-annotated with AnnotationMarker and
 * ConfigurationMarker; it has no elements or @Target.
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
public @interface RequestScope {
}
