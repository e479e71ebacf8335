/*
 * Click listener that hands the clicked view to
 * HomeFragment._lambda$presentMapFilterActionSheet$45. It stores only the fragment, so the handler
 * there owns all the behaviour.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapFilterActionSheetClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapFilterActionSheetClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapFilterActionSheetClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapFilterActionSheet$45(view);
    }
}
