// Stand-in for the Google Maps SDK's Polyline: a line drawn on the stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /** Told by a polyline when it leaves its map. */
    public interface Owner {
        void onRemove(Polyline polyline);
    }

    private final Owner owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    public Polyline(Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.onRemove(this);
        }
    }
}
