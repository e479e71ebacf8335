/*
 * Adapts one Iterator into an Iterable so for-each loops can walk it.
 */
package se.welnonix.fimpl;

import java.util.Iterator;

public class IterableWrapper<E> implements Iterable<E> {
    protected final Iterator<E> backend;
    public IterableWrapper(Iterator<E> backend) {
        this.backend = backend;
    }

    @Override
    public Iterator<E> iterator() {
        // Every call hands back the same iterator, so only the first loop sees the elements.
        return backend;
    }
}
