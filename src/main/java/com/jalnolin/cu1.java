/*
 * Declares an interface extending Annotated3 and Marker2 with three methods.
 */
package com.jalnolin;

import java.util.Collection;

public interface cu1 extends Annotated3, Marker2 {
    Collection<cu1> B();

    Collection<ClassInformation> T(z91<? super ClassName, Boolean> filter);

    r81 d();
}
