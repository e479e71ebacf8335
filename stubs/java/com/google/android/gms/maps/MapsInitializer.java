// Stand-in for the Google Maps SDK's MapsInitializer: readies the stand-in map classes; always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private static volatile boolean initialized;

    private MapsInitializer() {
    }

    /** @return ConnectionResult.SUCCESS */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        initialized = true;
        // This never fails, unlike the real initializer, which can return an error code.
        return ConnectionResult.SUCCESS;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
