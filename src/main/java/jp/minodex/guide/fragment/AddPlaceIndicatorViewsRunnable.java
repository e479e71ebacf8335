/*
 * Wraps a call to HomeFragment.addPlaceIndicatorViews in a Runnable. Whoever runs it decides when,
 * and on which thread, the indicators are added. run itself adds no logic.
 */
package jp.minodex.guide.fragment;

final class AddPlaceIndicatorViewsRunnable implements Runnable {
    private final HomeFragment fragment;

    private AddPlaceIndicatorViewsRunnable(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    public static Runnable lambdaFactory$(HomeFragment homeFragment) {
        return new AddPlaceIndicatorViewsRunnable(homeFragment);
    }

    @Override
    public void run() {
        this.fragment.addPlaceIndicatorViews();
    }
}
