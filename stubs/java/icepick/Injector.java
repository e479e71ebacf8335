// Stand-in for Icepick's Injector: the base of the $$Icicle classes and the Bundle helper they read and write with.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

public class Injector {

    /** Base of a class's $$Icicle injector; a subclass saves its own fields and then calls up. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /** Reads and writes Bundle values under keys prefixed with one injector's base key. */
    public static class Helper {
        private final String baseKey;

        public Helper(String baseKey) {
            this.baseKey = baseKey;
        }

        public String getString(Bundle state, String key) {
            return state.getString(baseKey + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(baseKey + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(baseKey + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(baseKey + key, value);
        }

        /** @return null when nothing was saved under the key */
        public Boolean getBoxedBoolean(Bundle state, String key) {
            return state.containsKey(baseKey + key) ? state.getBoolean(baseKey + key) : null;
        }

        public void putBoxedBoolean(Bundle state, String key, Boolean value) {
            if (value != null) {
                state.putBoolean(baseKey + key, value);
            }
        }

        @SuppressWarnings("unchecked")
        public <P extends Parcelable> P getParcelable(Bundle state, String key) {
            return (P) state.getParcelable(baseKey + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable value) {
            state.putParcelable(baseKey + key, value);
        }
    }
}
