/*
 * Click listener that sends a click on its view to
 * HomeFragment._lambda$presentArUnavailableAlert$49. The clicked view is passed through unchanged.
 * It keeps no state other than the fragment it was built for.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentArUnavailableAlertClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentArUnavailableAlertClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentArUnavailableAlertClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentArUnavailableAlert$49(view);
    }
}
