/*
 * Sends a click to HomeFragment._lambda$presentHazardLegendActionSheet$34, passing the clicked
 * view. The listener carries nothing besides the fragment reference it received at creation.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentHazardLegendClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentHazardLegendClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentHazardLegendClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentHazardLegendActionSheet$34(view);
    }
}
