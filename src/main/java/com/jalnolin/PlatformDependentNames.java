/*
 * Holds one shared FqName for kotlin.internal.PlatformDependent, exposed through a static getter.
 */
package com.jalnolin;

public final class PlatformDependentNames {


    public static final FqName platformDependentFqName = new FqName("kotlin.internal.PlatformDependent");

    public static final FqName getPlatformDependentFqName() {
        return platformDependentFqName;
    }
}
