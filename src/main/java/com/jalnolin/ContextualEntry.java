/*
 * Subclass that passes all five constructor arguments unchanged to BoundReference.
 */
package com.jalnolin;

public class ContextualEntry extends BoundReference {
    public ContextualEntry(Object object, Class clazz,String string, String string2, int n) {
        super(object, clazz, string, string2, n);
    }
}
