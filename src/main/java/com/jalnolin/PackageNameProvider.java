/*
 * Defines a lookup that maps a fully qualified package name to a list of its parts, with
 * EmptyProvider as a shared instance whose answer is always an empty list.
 */
package com.jalnolin;

import java.util.List;

public interface PackageNameProvider {
    List<String> findPackageParts(String packageFqName);

    public final class EmptyProvider implements PackageNameProvider {
        public static final EmptyProvider INSTANCE = new EmptyProvider();

        @Override
        public List<String> findPackageParts(String packageFqName) {
            Intrinsics.checkNotNullParameter(packageFqName, "packageFqName");
            return EmptyLists.emptyList();
        }
    }
}
