/*
 * Sends a click, together with the clicked view, to
 * HomeFragment._lambda$presentMapTileActionSheet$38. The listener keeps no state besides the
 * fragment it was built for.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapTileActionSheetClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapTileActionSheetClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapTileActionSheetClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapTileActionSheet$38(view);
    }
}
