/*
 * Runtime-retained marker carrying AnnotationInherit and BindingMarker, so InjectionTarget is
 * reached one level further down through BindingMarker.
 */
package app.annotation.marker;

import meta.AnnotationInherit;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationInherit
@BindingMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ModuleMarker {
}
