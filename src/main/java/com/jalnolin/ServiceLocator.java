/*
 * Builds a single class registry from the loaded entries when the class is initialized, then
 * answers each lookup by class from it.
 */
package com.jalnolin;

public class ServiceLocator {
    public static final ClassRegistry serviceContainer = new ClassRegistry(RegistryLoader.load());

    public static <T extends OptionsProvider> T get(Class<T> cls) {
        return serviceContainer.get(cls);
    }
}
