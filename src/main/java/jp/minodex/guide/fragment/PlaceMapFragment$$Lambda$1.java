/*
 * Adapts the map's camera-change callback to the fragment: each instance wraps one
 * PlaceMapFragment and hands every CameraPosition it receives to that fragment's
 * _lambda$onResume$0.
 */
package jp.minodex.guide.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$1 implements GoogleMap.OnCameraChangeListener {
    /**
     * The map keeps this listener, and the listener keeps this fragment reachable until the
     * listener is replaced or dropped.
     */
    private final PlaceMapFragment fragment;

    private PlaceMapFragment$$Lambda$1(PlaceMapFragment placeMapFragment) {
        this.fragment = placeMapFragment;
    }

    private static GoogleMap.OnCameraChangeListener get$Lambda(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$1(placeMapFragment);
    }

    /**
     * Returns a new listener on each call, never a cached one.
     */
    public static GoogleMap.OnCameraChangeListener lambdaFactory$(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$1(placeMapFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onCameraChange(CameraPosition cameraPosition) {
        this.fragment._lambda$onResume$0(cameraPosition);
    }
}
