/*
 * Declares a runtime-retained annotation for method parameters, with a required string value and
 * an encoded flag that defaults to false.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
@Documented
public @interface x21 {
    boolean encoded() default false;

    String value();
}
