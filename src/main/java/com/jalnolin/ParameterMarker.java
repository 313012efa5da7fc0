/*
 * Marker annotation for parameters only; runtime retention lets reflection read it, and Documented
 * puts it in generated Javadoc.
 */
package com.jalnolin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value= RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER})
public @interface ParameterMarker {
}
