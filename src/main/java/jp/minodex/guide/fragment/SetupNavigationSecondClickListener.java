/*
 * Has the same shape as SetupNavigationClickListener, but it calls _lambda$setupNavigation$4. A
 * second navigation view can therefore reach its own handler in the same fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class SetupNavigationSecondClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private SetupNavigationSecondClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new SetupNavigationSecondClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$setupNavigation$4(view);
    }
}
