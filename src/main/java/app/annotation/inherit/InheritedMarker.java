/*
 * Marker for type declarations only, flagged @Inherited and listed in Javadoc; CLASS retention
 * writes it into class files but does not expose it to runtime reflection.
 */
package app.annotation.inherit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface InheritedMarker {
}
