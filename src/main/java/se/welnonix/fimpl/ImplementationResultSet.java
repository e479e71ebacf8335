package se.welnonix.fimpl;

import java.util.Iterator;

import se.welnonix.fimpl.common.ImplementationInformation;

/**
 * The implementations found for an interface, loaded as they are iterated.
 * @param <I> Type of interface
 */
public interface ImplementationResultSet<I> extends Iterable<Class<? extends I>> {

    /**
     * Loads each found name through the provider's loader when the iteration reaches it.
     * @param <I> Type of interface
     */
    class Impl<I> extends IterableWrapper<Class<? extends I>> implements ImplementationResultSet<I> {

        /**
         * Create a new result set
         * @param provider The provider whose loader loads the classes
         * @param interfase The interface the classes implement
         * @param names The names of the implementations
         */
        public Impl(final ImplementationFactory provider, final Class<I> interfase,
                    final Iterator<ImplementationInformation> names) {
            // Nothing is loaded ahead: each next() loads its class through provider.loader() at
            // that moment, and whatever loadImplementation throws reaches the caller of next().
            // hasNext only asks the names.
            super(new Iterator<Class<? extends I>>() {
                @Override
                public boolean hasNext() {
                    return names.hasNext();
                }

                @Override
                public Class<? extends I> next() {
                    return provider.loader().loadImplementation(names.next(), interfase);
                }

                @Override
                public void remove() {
                    // The result set is read-only; the names are never changed through it.
                    throw new UnsupportedOperationException();
                }
            });
        }
    }
}
