/*
 * Runtime-retained, documented marker meta-annotated with PersistenceMarker and AnnotationMarker;
 * it declares no elements or @Target.
 */
package app.annotation.marker;

import meta.AnnotationMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@PersistenceMarker
@AnnotationMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EventHandler {
}
