/*
 * Runnable that calls HomeFragment._lambda$startAr$51 with no arguments. The caller chooses when
 * and where it runs.
 */
package jp.minodex.guide.fragment;

final class StartArRunnable implements Runnable {
    private final HomeFragment fragment;

    private StartArRunnable(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static Runnable lambdaFactory$(HomeFragment homeFragment) {
        return new StartArRunnable(homeFragment);
    }

    @Override
    public void run() {
        this.fragment._lambda$startAr$51();
    }
}
