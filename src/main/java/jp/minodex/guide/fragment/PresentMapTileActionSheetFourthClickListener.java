/*
 * Routes a click to HomeFragment._lambda$presentMapTileActionSheet$41 with the view that was
 * clicked. It differs from its sibling map-tile listeners only in which fragment handler it calls.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapTileActionSheetFourthClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapTileActionSheetFourthClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapTileActionSheetFourthClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapTileActionSheet$41(view);
    }
}
