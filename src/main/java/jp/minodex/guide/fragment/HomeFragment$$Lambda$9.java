/*
 * Click listener bound to one HomeFragment; every click passes the clicked view to that fragment's
 * _lambda$setupNavigation$8, keeping no other state.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$$Lambda$9 implements View.OnClickListener {
    private final HomeFragment arg$1;

    private HomeFragment$$Lambda$9(HomeFragment homeFragment) {
        this.arg$1 = homeFragment;
    }

    private static View.OnClickListener get$Lambda(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$9(homeFragment);
    }

    /**
     * Each call returns a new listener bound to the given fragment, so two calls never share an
     * instance.
     */
    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$9(homeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$setupNavigation$8(view);
    }
}
