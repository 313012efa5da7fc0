/*
 * Declares an h92 subtype whose nested helper forwards a directly to h92.a.a.
 */
package com.jalnolin;

public interface qu1 extends h92 {

    final class a {

        public static ls1 a(qu1 owner, r81 fqName) {
            return h92.a.a(owner, fqName);
        }
    }

}
