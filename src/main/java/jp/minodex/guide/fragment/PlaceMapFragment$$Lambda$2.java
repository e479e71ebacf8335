/*
 * Runnable that calls the fragment's _lambda$setupLayout$1 each time it is run; it stores only the
 * fragment and can go to anything that takes a Runnable.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$2 implements Runnable {
    private final PlaceMapFragment fragment;

    private PlaceMapFragment$$Lambda$2(PlaceMapFragment placeMapFragment) {
        this.fragment = placeMapFragment;
    }

    private static Runnable get$Lambda(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$2(placeMapFragment);
    }

    public static Runnable lambdaFactory$(PlaceMapFragment placeMapFragment) {
        return new PlaceMapFragment$$Lambda$2(placeMapFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Runs on whatever thread calls run(); this class does no thread switching of its own.
        this.fragment._lambda$setupLayout$1();
    }
}
