// Stand-in for the Google Maps SDK's StreetViewPanoramaOptions: the position a panorama view opens at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanoramaOptions {
    private LatLng position;

    public StreetViewPanoramaOptions() {
    }

    public StreetViewPanoramaOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
