/*
 * Loads a route for RouteFragment once both a marker extra and a device location exist. fetch()
 * does nothing without the marker extra; with it, it runs the route fetcher or, lacking a
 * location, registers itself with CoreLocationManager and waits. The first update re-runs fetch()
 * one second later through the handler, calls start(null) and initializes the map view if present.
 */
package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;

import jp.minodex.core.sensor.CoreLocationInterface;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.RouteFragment;
import jp.minodex.guide.net.fetcher.RouteFetcher;

public class RouteController implements CoreLocationInterface.CoreLocationUpdateListener {
    private RouteFragment   fragment        = null;

    private RouteFetcher routeFetcher;

    public Handler handler = new Handler();

    public RouteController(RouteFragment _fragment) {
        fragment        = _fragment;

        routeFetcher     = new RouteFetcher(fragment);
    }


    /**
     * The marker extra is checked first, so with no marker neither location tracking nor the route
     * fetch is started.
     */
    public void fetch() {
        if(fragment.getMarkerExtra() != null) {
            if(!CoreLocationManager.getInstance().hasLocation()) {
                CoreLocationManager.getInstance().start(this);
            }else {
                routeFetcher.fetch();
            }
        }
    }


    /*
     * Event listener
     */
    @Override
    public void onUpdate(Location oldLoc, long oldTime, Location newLoc,
                                long newTime){
        // The 1000 ms delay means the re-fetch and map setup run one second after the update, on
        // the thread that built this controller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteController.this.fetch();
                CoreLocationManager.getInstance().start(null);

                if(fragment.getMapView() != null)
                    fragment.getMapView().initializeMap();
            }
        }, 1000);
    }

}
