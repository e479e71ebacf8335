/*
 * Click listener bound to one HomeFragment; every click passes the clicked view to that fragment's
 * _lambda$setupTranslationButton$62, with no state of its own.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$$Lambda$60 implements View.OnClickListener {
    private final HomeFragment arg$1;

    private HomeFragment$$Lambda$60(HomeFragment homeFragment) {
        this.arg$1 = homeFragment;
    }

    private static View.OnClickListener get$Lambda(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$60(homeFragment);
    }

    /**
     * Each call creates a separate listener holding the given fragment, so the fragment stays
     * reachable while the listener is attached.
     */
    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$60(homeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$setupTranslationButton$62(view);
    }
}
