// Stand-in for the Google Maps SDK's CameraUpdate: a camera move, worked out against the map's camera and size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, from the current camera on a view of width x height pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
