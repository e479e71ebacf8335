// Stand-in for the Google Maps SDK's GoogleMapOptions: settings a MapView may be built with (none are read).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions() {
    }
}
