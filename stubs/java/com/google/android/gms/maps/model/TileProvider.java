// Stand-in for the Google Maps SDK's TileProvider: the source a tile overlay asks for each x/y/zoom tile.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when a provider has no tile for a place; the overlay then draws nothing there. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
