// Stand-in for the Google Maps SDK's StreetViewPanorama: the stand-in has no imagery and shows a plain panorama at whatever position it is set to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        location = position == null ? null : new StreetViewPanoramaLocation(position);
    }

    /** @return the panorama shown, or null before a position is set */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
