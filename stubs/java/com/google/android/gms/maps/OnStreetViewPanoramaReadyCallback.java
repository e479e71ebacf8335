// Stand-in for the Google Maps SDK's OnStreetViewPanoramaReadyCallback: told when a panorama view's panorama can be used.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
