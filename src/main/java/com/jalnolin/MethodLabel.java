/*
 * A method annotation that carries one string label, empty by default. It is kept at runtime so
 * the label can be read by reflection.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ElementType.METHOD})
public @interface MethodLabel {
    String value() default "";
}
