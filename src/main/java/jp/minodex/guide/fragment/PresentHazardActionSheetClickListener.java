/*
 * Click listener that forwards the clicked view to
 * HomeFragment._lambda$presentHazardActionSheet$35. It holds only the fragment, so one instance
 * can be shared by any number of views.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentHazardActionSheetClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentHazardActionSheetClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentHazardActionSheetClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentHazardActionSheet$35(view);
    }
}
