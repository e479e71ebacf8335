/*
 * Tests ImplementationFinder with a factory built in the test, whose reader lists class names and
 * whose loader resolves them. One test checks that find returns the loaded classes in the reader's
 * order and that findRaw returns the unresolved information in the same order. The other checks
 * that a null factory is refused with a NullPointerException.
 */
package se.welnonix.fimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import se.welnonix.fimpl.common.ImplementationInformation;

public class ImplementationFinderTest {

    /**
     * Each reader call builds a fresh list from names, so find and findRaw each get a full
     * iterator in the given order.
     */
    private static ImplementationFactory factoryOf(final String... names) {
        return new ImplementationFactory() {
            @Override
            public ImplementationReader reader() {
                return new ImplementationReader() {
                    @Override
                    public <I> Iterator<ImplementationInformation> readImplementationCollection(Class<I> clase) {
                        List<ImplementationInformation> infos = new ArrayList<>();
                        for (String name : names) {
                            infos.add(new ImplementationInformation(name));
                        }
                        return infos.iterator();
                    }
                };
            }

            @Override
            public ImplementationLoader loader() {
                return new ImplementationLoader() {
                    @Override
                    public <I> Class<? extends I> loadImplementation(ImplementationInformation info, Class<I> clase) {
                        try {
                            // asSubclass throws ClassCastException for a class that does not
                            // implement clase. An unknown name is wrapped in
                            // IllegalStateException.
                            return Class.forName(info.name()).asSubclass(clase);
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                };
            }
        };
    }

    @Test
    public void findGivesTheLoadedClassesInTheReadersOrder() {
        ImplementationFinder finder = new ImplementationFinder(factoryOf("java.lang.StringBuilder", "java.lang.String"));

        List<Class<? extends CharSequence>> found = new ArrayList<>();
        for (Class<? extends CharSequence> c : finder.find(CharSequence.class)) {
            found.add(c);
        }

        // The expected order is the one passed to factoryOf: StringBuilder first, then String.
        assertEquals(Arrays.<Class<?>>asList(StringBuilder.class, String.class), new ArrayList<Class<?>>(found));
        // findRaw gives the unloaded information, so the second entry's name is the plain string
        // "java.lang.String".
        assertEquals("java.lang.String", skipOne(finder.findRaw(CharSequence.class)).name());
    }

    private static ImplementationInformation skipOne(Iterator<ImplementationInformation> names) {
        // Two elements must be present; with fewer, next throws NoSuchElementException.
        names.next();
        return names.next();
    }

    @Test
    public void aNullProviderIsRefused() {
        try {
            // The constructor itself must reject null, not a later call to find.
            new ImplementationFinder(null);
            fail("a finder without a provider was made");
        } catch (NullPointerException expected) {
        }
    }
}
