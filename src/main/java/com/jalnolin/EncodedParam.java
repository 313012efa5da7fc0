/*
 * Marks a method parameter, readable by reflection at run time, with an encoded flag that is false
 * unless set.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EncodedParam {
  boolean encoded() default false;
}
