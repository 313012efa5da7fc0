/*
 * Declares an interface extending gj0 with three no-argument methods returning x10, li4 and t44.
 */
package com.jalnolin;

public interface x10 extends gj0 {
    x10 a();

    li4 j();

    t44 t();
}
