// Stand-in for the Google Maps SDK's StreetViewPanorama: the stand-in has no imagery, so no position has a panorama and the location stays null, as the SDK's does where Street View has none.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    /** Looks for a panorama at the position; there is none without imagery. */
    public void setPosition(LatLng position) {
        location = null;
    }

    /** @return the panorama shown, or null where there is none */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
