package se.welnonix.fimpl;

import java.util.Iterator;

import se.welnonix.fimpl.common.ImplementationInformation;
import se.welnonix.fimpl.common.Util;

/**
 * Find implementations
 */
public class ImplementationFinder {
    protected final ImplementationFactory provider;

    /**
     * Create a new finder
     * @param provider provider
     */
    public ImplementationFinder(ImplementationFactory provider) {
        this.provider = Util.guardNull(provider);
    }

    /**
     * Returns the current provider
     * @return The provider
     */
    public ImplementationFactory provider() {
        return provider;
    }

    /**
     * Query for implementations.
     * @param interfase The interface to query for
     * @param <I> Type of interface
     * @return A result set with the search results
     */
    public <I> ImplementationResultSet.Impl<I> find(Class<I> interfase) {
        // The result set receives the provider along with the names read here.
        return new ImplementationResultSet.Impl<I>(provider, interfase, findRaw(interfase));
    }

    /**
     * Search for implementations but skip the loading part to get the names of classes.
     * @param interfase The interface to query for
     * @param <I> Type of interface
     * @return A iterator with the search results
     */
    public <I> Iterator<ImplementationInformation> findRaw(Class<I> interfase) {
        return findImplementationCollection(interfase);
    }

    /**
     * Both find and findRaw go through this method, so subclasses can override it. The reader is
     * fetched from the provider on each call, not cached.
     */
    protected <I> Iterator<ImplementationInformation> findImplementationCollection(Class<I> interfase) {
        return provider.reader().readImplementationCollection(interfase);
    }

}
