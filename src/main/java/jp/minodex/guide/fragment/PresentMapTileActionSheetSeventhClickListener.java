/*
 * Hands a click to HomeFragment._lambda$presentMapTileActionSheet$44, passing the clicked view.
 * Like the other map-tile listeners, it carries only the fragment reference given at creation.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapTileActionSheetSeventhClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapTileActionSheetSeventhClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapTileActionSheetSeventhClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapTileActionSheet$44(view);
    }
}
