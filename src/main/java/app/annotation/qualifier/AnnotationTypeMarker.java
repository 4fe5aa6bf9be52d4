/*
 * Applies only to annotation declarations, carries Hilt's GeneratesRootInput, and is written to
 * class files but not kept for runtime reflection.
 */
package app.annotation.qualifier;

import dagger.hilt.GeneratesRootInput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@GeneratesRootInput
@Retention(RetentionPolicy.CLASS)
public @interface AnnotationTypeMarker {
}
