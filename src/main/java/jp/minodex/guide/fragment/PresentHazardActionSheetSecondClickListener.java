/*
 * Has the same shape as PresentHazardActionSheetClickListener, but it calls
 * _lambda$presentHazardActionSheet$36 instead. Views given this listener reach a different handler
 * in the same fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentHazardActionSheetSecondClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentHazardActionSheetSecondClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentHazardActionSheetSecondClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentHazardActionSheet$36(view);
    }
}
