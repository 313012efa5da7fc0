/*
 * Declares a parameter annotation, kept at runtime and listed in Javadoc, whose encoding value
 * defaults to "binary" when omitted.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface EncodingParam {
    String encoding() default "binary";
}
