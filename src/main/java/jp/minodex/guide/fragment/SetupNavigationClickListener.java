/*
 * Click listener that forwards the clicked view to HomeFragment._lambda$setupNavigation$3. It
 * keeps no state beyond the fragment given to lambdaFactory$.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class SetupNavigationClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private SetupNavigationClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new SetupNavigationClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$setupNavigation$3(view);
    }
}
