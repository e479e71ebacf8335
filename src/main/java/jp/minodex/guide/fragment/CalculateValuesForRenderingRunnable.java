/*
 * Runnable that calls HomeFragment._lambda$calculateValuesForRendering$54 with no arguments. The
 * fragment is fixed at creation, so every run calls into that same instance.
 */
package jp.minodex.guide.fragment;

final class CalculateValuesForRenderingRunnable implements Runnable {
    private final HomeFragment fragment;

    private CalculateValuesForRenderingRunnable(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static Runnable lambdaFactory$(HomeFragment homeFragment) {
        return new CalculateValuesForRenderingRunnable(homeFragment);
    }

    @Override
    public void run() {
        this.fragment._lambda$calculateValuesForRendering$54();
    }
}
