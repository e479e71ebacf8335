// Stand-in for the Google Maps SDK's TileOverlay: tiles from a TileProvider laid over the stand-in GoogleMap, kept as they arrive.
package com.google.android.gms.maps.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {
    /** Told by an overlay when it leaves its map. */
    public interface Owner {
        void onRemove(TileOverlay overlay);
    }

    private final Owner owner;
    private final TileProvider tileProvider;
    private final float zIndex;
    private final boolean visible;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private volatile boolean removed;

    public TileOverlay(Owner owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Asks the provider for one tile, as the renderer does for each tile on screen, and keeps it. */
    public Tile fetchTile(int x, int y, int zoom) {
        if (removed || tileProvider == null) {
            return null;
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        if (tile != null && !removed) {
            tiles.put(key(x, y, zoom), tile);
        }
        return tile;
    }

    public boolean hasTile(int x, int y, int zoom) {
        return tiles.containsKey(key(x, y, zoom));
    }

    /** The tile the provider gave for x/y/zoom (NO_TILE when it had none), or null when not fetched yet. */
    public Tile getFetchedTile(int x, int y, int zoom) {
        return tiles.get(key(x, y, zoom));
    }

    private static String key(int x, int y, int zoom) {
        return zoom + "/" + x + "/" + y;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            tiles.clear();
            owner.onRemove(this);
        }
    }
}
