/*
 * Forwards the clicked view to HomeFragment._lambda$presentMapTileActionSheet$42. Apart from the
 * handler it targets, it matches the other PresentMapTileActionSheet listeners, and it holds only
 * the fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapTileActionSheetFifthClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapTileActionSheetFifthClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapTileActionSheetFifthClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapTileActionSheet$42(view);
    }
}
