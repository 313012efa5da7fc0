package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter and tells whether its value is already encoded.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface EncodedParameter {
    /**
     * Defaults to not yet encoded. Runtime retention lets this be read through reflection.
     */
    boolean encoded() default false;
}
