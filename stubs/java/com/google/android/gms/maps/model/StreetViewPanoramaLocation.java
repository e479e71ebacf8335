// Stand-in for the Google Maps SDK's StreetViewPanoramaLocation: the panorama found at a position.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
