/*
 * Declares how a package view descriptor is made from a module, a qualified name and a storage
 * value, and provides DefaultFactory, which passes each argument through
 * Intrinsics.checkNotNullParameter and then builds a PackageViewDescriptorImpl. Companion holds
 * one shared Key.
 */
package com.jalnolin;

public interface PackageViewDescriptorFactory {

    PackageViewDescriptor createPackageViewDescriptor(ModuleDescriptor module, FqName fqName, ValueFactory storageManager);

    /**
     * Interface fields are implicitly static and final, so this always refers to
     * Companion.INSTANCE.
     */
    Companion companion = Companion.INSTANCE;

    final class DefaultFactory implements PackageViewDescriptorFactory {

        public static final DefaultFactory INSTANCE = new DefaultFactory();

        @Override
        public PackageViewDescriptor createPackageViewDescriptor(ModuleDescriptor module, FqName fqName, ValueFactory storageManager) {
            Intrinsics.checkNotNullParameter(module, "module");
            Intrinsics.checkNotNullParameter(fqName, "fqName");
            Intrinsics.checkNotNullParameter(storageManager, "storageManager");
            return new PackageViewDescriptorImpl(module, fqName, storageManager);
        }
    }

    final class Companion {

        public final Key<PackageViewDescriptorFactory> getKey() {
            return key;
        }

        public static final Companion INSTANCE = new Companion();

        public static final Key<PackageViewDescriptorFactory> key = new Key<>("PackageViewDescriptorFactory");
    }
}
