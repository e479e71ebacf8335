// Stand-in for the Google Maps SDK's BitmapDescriptor: names the drawable resource a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id; 0 when the caller found none. */
    public int getResourceId() {
        return resourceId;
    }
}
