package se.welnonix.fimpl.common;

/**
 * Small checks shared by the finder's classes.
 */
public class Util {
    /**
     * Refuses null.
     * @param value The value to check
     * @param <T> Type of value
     * @return The value itself
     * @throws NullPointerException when the value is null
     */
    public static <T> T guardNull(T value) {
        // Fails where the null is passed in rather than later where it is used.
        if (value == null) {
            throw new NullPointerException("null is not accepted here");
        }
        return value;
    }
}
