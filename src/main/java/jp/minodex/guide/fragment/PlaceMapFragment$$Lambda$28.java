/*
 * Click handler passing each clicked view to the fragment's _lambda$presentInformation$27; it
 * stores only the fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$28 implements View.OnClickListener {
    private final PlaceMapFragment fragment;

    private PlaceMapFragment$$Lambda$28(PlaceMapFragment placeMapFragment) {
        this.fragment = placeMapFragment;
    }

    private static View.OnClickListener get$Lambda(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$28(placeMapFragment);
    }

    /**
     * Each call returns a new, separate listener object.
     */
    public static View.OnClickListener lambdaFactory$(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$28(placeMapFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.fragment._lambda$presentInformation$27(view);
    }
}
