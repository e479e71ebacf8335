/*
 * Drives the loads for PlaceMapFragment through three fetchers bound to the fragment.
 * fetch(Location) runs the place, elevation and label lookups for a point, while
 * fetch(GeographyItem) runs only the place lookup for that item. It has no location listener, so
 * every call must supply its own location or item.
 */
package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;

import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;
import jp.minodex.guide.net.fetcher.ElevationFetcher;
import jp.minodex.guide.net.fetcher.LabelFetcher;
import jp.minodex.guide.net.fetcher.PlaceFetcher;

public class PlaceMapController {
    private PlaceMapFragment fragment = null;

    private PlaceFetcher placeFetcher;
    private ElevationFetcher elevationFetcher;
    private LabelFetcher labelFetcher;

    public Handler handler = new Handler();

    public PlaceMapController(PlaceMapFragment _fragment) {
        fragment        = _fragment;

        placeFetcher    = new PlaceFetcher(fragment);
        elevationFetcher    = new ElevationFetcher(fragment);
        labelFetcher        = new LabelFetcher(fragment);

    }


    public void fetch(Location _location) {
        placeFetcher.fetch(_location);
        elevationFetcher.fetch(_location);
        labelFetcher.fetch(_location);
    }

    /**
     * Only the place fetcher is called for an item; the elevation and label fetchers are left
     * untouched.
     */
    public void fetch(GeographyItem _geographyItem) {
        placeFetcher.fetch(_geographyItem);
    }


    /*
     * Getter
     */

    public PlaceFetcher getPlaceFetcher() {
        return placeFetcher;
    }

}
