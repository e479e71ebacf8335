package se.welnonix.fimpl.common;

/**
 * Names one implementation: the binary name of its class, enough for a loader to load it.
 */
public class ImplementationInformation {
    protected final String name;

    /**
     * Create a new information
     * @param name Binary name of the implementing class
     */
    public ImplementationInformation(String name) {
        // Null is refused at construction, so name() never returns null.
        this.name = Util.guardNull(name);
    }

    /**
     * Returns the binary name of the implementing class
     * @return The name
     */
    public String name() {
        return name;
    }
}
