/*
 * Coordinates the loads for HomeFragment. It builds four fetchers bound to the fragment, and
 * fetch() either starts all of them against the current location or, when CoreLocationManager
 * holds no location yet, prepares the manager with the fragment's activity and registers this
 * controller as its update listener. The first update re-enters fetch() through the handler, calls
 * start(null) on the manager and initializes the fragment's map view when it exists.
 * fetch(Location) runs only the place, elevation and label fetchers for a given point and leaves
 * the feed alone.
 */
package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;

import jp.minodex.core.sensor.CoreLocationInterface;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.net.fetcher.ElevationFetcher;
import jp.minodex.guide.net.fetcher.FeedFetcher;
import jp.minodex.guide.net.fetcher.LabelFetcher;
import jp.minodex.guide.net.fetcher.PlaceFetcher;

public class HomeController implements CoreLocationInterface.CoreLocationUpdateListener {
    private HomeFragment    fragment = null;

    private FeedFetcher feedFetcher;
    private PlaceFetcher placeFetcher;
    private ElevationFetcher elevationFetcher;
    private LabelFetcher labelFetcher;

    public Handler handler = new Handler();

    public HomeController(HomeFragment _fragment) {
        fragment        = _fragment;

        feedFetcher     = new FeedFetcher(fragment);
        placeFetcher    = new PlaceFetcher(fragment);
        elevationFetcher    = new ElevationFetcher(fragment);
        labelFetcher        = new LabelFetcher(fragment);

    }


    /**
     * Before any location is known this only starts tracking and runs no fetcher; the fetchers run
     * later from onUpdate, so a caller sees no data until the first update arrives.
     */
    public void fetch() {
        if(!CoreLocationManager.getInstance().hasLocation()) {
            CoreLocationManager.getInstance().prepare(fragment.getActivity());
            CoreLocationManager.getInstance().start(this);
        }else {
            feedFetcher.fetch();
            placeFetcher.fetch();
            elevationFetcher.fetch();
            labelFetcher.fetch();
        }

    }

    /**
     * Uses the given location instead of the manager's, and the feed fetcher is not called here.
     */
    public void fetch(Location _location) {
        placeFetcher.fetch(_location);
        elevationFetcher.fetch(_location);
        labelFetcher.fetch(_location);
    }


    /*
     * Getter
     */

    public PlaceFetcher getPlaceFetcher() {
        return placeFetcher;
    }



    /*
     * Event listener
     */
    @Override
    public void onUpdate(Location oldLoc, long oldTime, Location newLoc,
                                long newTime){
        // A Handler built with no arguments is bound to the looper of the thread that built the
        // controller, so the re-fetch and the map setup run on that thread rather than on the
        // thread that delivered the update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // fetch() checks hasLocation() again, so with a location now held all four
                // fetchers run; without one, tracking is started again with this listener.
                HomeController.this.fetch();
                CoreLocationManager.getInstance().start(null);

                if(fragment.getMapView() != null)
                    fragment.getMapView().initializeMap();
            }
        });
    }

}
