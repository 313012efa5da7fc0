/*
 * Declares an interface extending Annotated3 with a flag, name and type.
 */
package com.jalnolin;

public interface cv1 extends Annotated3 {
    boolean b();

    ClassName getName();

    PackageFragmentLookup getType();
}
