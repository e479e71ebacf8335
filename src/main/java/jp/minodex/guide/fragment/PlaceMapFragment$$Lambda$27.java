/*
 * Click handler that keeps one int and, on each click, calls the fragment's
 * _lambda$setupMapFilterActionSheetRow$26 with that int and then the view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$27 implements View.OnClickListener {
    private final PlaceMapFragment fragment;
    private final int value;

    private PlaceMapFragment$$Lambda$27(PlaceMapFragment placeMapFragment, int value) {
        this.fragment = placeMapFragment;
        this.value = value;
    }

    private static View.OnClickListener get$Lambda(PlaceMapFragment placeMapFragment, int value) {
        return new PlaceMapFragment$$Lambda$27(placeMapFragment, value);
    }

    public static View.OnClickListener lambdaFactory$(PlaceMapFragment placeMapFragment, int value) {
        return new PlaceMapFragment$$Lambda$27(placeMapFragment, value);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The int goes first, so a listener built with 2 makes the call (2, view) on every click.
        this.fragment._lambda$setupMapFilterActionSheetRow$26(this.value, view);
    }
}
