/*
 * Click handler that forwards every click and its view to the fragment's
 * _lambda$presentMapTileActionSheet$17, keeping no state but the fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$18 implements View.OnClickListener {
    private final PlaceMapFragment fragment;

    private PlaceMapFragment$$Lambda$18(PlaceMapFragment placeMapFragment) {
        this.fragment = placeMapFragment;
    }

    private static View.OnClickListener get$Lambda(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$18(placeMapFragment);
    }

    public static View.OnClickListener lambdaFactory$(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$18(placeMapFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // No null check on the fragment: a null one fails here with NullPointerException.
        this.fragment._lambda$presentMapTileActionSheet$17(view);
    }
}
