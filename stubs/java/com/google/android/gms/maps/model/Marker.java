// Stand-in for the Google Maps SDK's Marker: a pin on the stand-in GoogleMap, with its info window state.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Told by a marker when it opens its info window or leaves its map. */
    public interface Owner {
        void onShowInfoWindow(Marker marker);

        void onRemove(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;
    private LatLng position;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public float getRotation() {
        return options.getRotation();
    }

    /** Opens the info window (title and snippet), as a tap on a marker does by default. */
    public void showInfoWindow() {
        if (!removed && options.getTitle() != null) {
            infoWindowShown = true;
            owner.onShowInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            owner.onRemove(this);
        }
    }
}
