package se.welnonix.fimpl;

/**
 * Quick access to specific implementation loaders.
 */
public interface ImplementationFactory {
    /**
     * Returns the default implementation reader.
     * @return The reader
     */
    ImplementationReader reader();

    /**
     * Returns the default implementation loader
     * @return The loader
     */
    ImplementationLoader loader();
}
