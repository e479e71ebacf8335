/*
 * Stateless click handler that passes each clicked view to the static
 * PlaceMapFragment._lambda$setupNavigation$2.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PlaceMapFragment$$Lambda$3 implements View.OnClickListener {
    /**
     * One shared instance serves every caller; with no fields, sharing it loses nothing.
     */
    private static final PlaceMapFragment$$Lambda$3 instance = new PlaceMapFragment$$Lambda$3();

    private PlaceMapFragment$$Lambda$3() {
    }

    public static View.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        PlaceMapFragment._lambda$setupNavigation$2(view);
    }
}
