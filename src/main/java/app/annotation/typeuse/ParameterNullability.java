package app.annotation.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ud.e0_2;
import ud.f0_2;
import ud.q_2;

/**
 * Targets type uses and type parameters, so any written type can carry it.
 */
@e0_2
@f0_2
@ud.h
@q_2
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParameterNullability {
}
