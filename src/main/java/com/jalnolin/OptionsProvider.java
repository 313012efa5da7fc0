package com.jalnolin;

/**
 * An empty interface with no methods that classes can implement.
 */
public interface OptionsProvider {
}
