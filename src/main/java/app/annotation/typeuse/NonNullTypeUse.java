package app.annotation.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ud.e0_2;
import ud.f0_2;

/**
 * Carries three ud meta-annotations, more than NullableTypeUse, with the same type-use targets.
 */
@e0_2
@ud.e
@f0_2
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NonNullTypeUse {
}
