package se.welnonix.fimpl;

import java.util.Iterator;

import se.welnonix.fimpl.common.ImplementationInformation;

/**
 * Knows all availible implementations for an interface.
 */
public interface ImplementationReader {
    /**
     * Returns a list of all know implementations of the interface.
     * @param clase Interface to get implementations for
     * @param <I> Interface to get implementations for
     * @return list of all know implementations of the interface
     */
    <I> Iterator<ImplementationInformation> readImplementationCollection(Class<I> clase);
}
