/*
 * Marks a method with a required method string, an optional path (empty by default) and a hasBody
 * flag (false by default), kept at runtime for reflection.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiEndpoint {
    boolean hasBody() default false;

    String method();

    String path() default "";
}
