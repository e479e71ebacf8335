/*
 * Click handler that ties one PlaceMapFragment to one Commons object; each click calls the
 * fragment's _lambda$setLabel$9 with that Commons and the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final class PlaceMapFragment$$Lambda$10 implements View.OnClickListener {
    private final PlaceMapFragment fragment;
    /**
     * Fixed when the listener is built, so every click passes this same object even if the caller
     * later holds a different Commons.
     */
    private final Commons commons;

    private PlaceMapFragment$$Lambda$10(PlaceMapFragment placeMapFragment, Commons commons) {
        this.fragment = placeMapFragment;
        this.commons = commons;
    }

    private static View.OnClickListener get$Lambda(PlaceMapFragment placeMapFragment, Commons commons) {
        return new PlaceMapFragment$$Lambda$10(placeMapFragment, commons);
    }

    /**
     * A null commons is not rejected here; it is passed on unchanged at click time.
     */
    public static View.OnClickListener lambdaFactory$(PlaceMapFragment placeMapFragment, Commons commons) {
        return new PlaceMapFragment$$Lambda$10(placeMapFragment, commons);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.fragment._lambda$setLabel$9(this.commons, view);
    }
}
