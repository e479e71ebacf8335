package se.welnonix.fimpl;

import se.welnonix.fimpl.common.ImplementationInformation;

/**
 * Instantiates loaded classes. Also known as a class loader.
 */
public interface ImplementationLoader {
    /**
     * Load a class description info an actual class.
     * @param info The info with class name
     * @param clase Type of interface
     * @param <I> Interface to load
     * @return Newly loaded class
     */
    <I> Class<? extends I> loadImplementation(ImplementationInformation info, Class<I> clase);
}
