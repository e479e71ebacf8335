/*
 * Runnable that calls _lambda$null$53 on the fragment it was created with; it carries no
 * arguments.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$$Lambda$64 implements Runnable {
    private final HomeFragment arg$1;

    private HomeFragment$$Lambda$64(HomeFragment homeFragment) {
        this.arg$1 = homeFragment;
    }

    private static Runnable get$Lambda(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$64(homeFragment);
    }

    /**
     * Each call wraps the given fragment in a new runnable, ready to post or schedule.
     */
    public static Runnable lambdaFactory$(HomeFragment homeFragment) {
        return new HomeFragment$$Lambda$64(homeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$53();
    }
}
