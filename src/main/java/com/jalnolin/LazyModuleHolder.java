/*
 * Declares access to a module descriptor plus a check of whether it has been initialized.
 */
package com.jalnolin;

public interface LazyModuleHolder {
    ModuleDescriptor getModuleDescriptor();

    boolean isInitialized();
}
