/*
 * Works like PresentInformationClickListener, but it routes the click to
 * _lambda$presentInformation$61. This lets a second view in the same fragment reach its own
 * handler.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class PresentInformationSecondClickListener implements View.OnClickListener {
    private final HomeFragment fragment;

    private PresentInformationSecondClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new PresentInformationSecondClickListener(homeFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$presentInformation$61(view);
    }
}
