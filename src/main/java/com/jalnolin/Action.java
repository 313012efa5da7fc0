/*
 * Method annotation kept at runtime and included in generated documentation, with an optional
 * string value that defaults to empty.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {

    String value() default "";
}
