/*
 * Runtime-retained, documented marker carrying AnnotationTarget; FragmentScope and RequestScope
 * both use it as a meta-annotation.
 */
package app.annotation.marker;

import meta.AnnotationTarget;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationTarget
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConfigurationMarker {
}
