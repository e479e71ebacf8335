/*
 * Has the same shape as PresentMapFilterActionSheetClickListener, but it calls
 * _lambda$presentMapFilterActionSheet$46. Clicks on views using this listener go to a separate
 * handler in the same fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentMapFilterActionSheetSecondClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentMapFilterActionSheetSecondClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentMapFilterActionSheetSecondClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentMapFilterActionSheet$46(view);
    }
}
