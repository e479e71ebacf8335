/*
 * Click listener that calls HomeFragment._lambda$presentHelp$59 with the clicked view. It keeps
 * only the fragment, so any decision about what the click does is made there.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentHelpClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentHelpClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentHelpClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentHelp$59(view);
    }
}
