/*
 * Holds a left and a right key value and a left and a right spec value in final fields, all set
 * once by the constructor.
 */
package com.jalnolin;

public class CipherParams {
    public final KeyValue leftKeys, rightKeys;
    public final SpecValue leftSpec, rightSpec;

    public CipherParams(KeyValue leftKeys,
                       KeyValue rightKeys,
                       SpecValue leftSpec,
                       SpecValue rightSpec) {
        this.leftKeys = leftKeys;
        this.rightKeys = rightKeys;
        this.leftSpec = leftSpec;
        this.rightSpec = rightSpec;
    }
}
