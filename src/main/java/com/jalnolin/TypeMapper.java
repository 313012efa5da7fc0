/*
 * Declares one method, substitute, mapping a ModuleDescriptor2 to a ModuleDescriptor2.
 */
package com.jalnolin;

public interface TypeMapper {
    ModuleDescriptor2 substitute(ModuleDescriptor2 moduleDescriptor2);
}
