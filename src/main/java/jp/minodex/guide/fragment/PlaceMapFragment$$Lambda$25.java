/*
 * Click handler carrying one String and two floats fixed at construction; each click calls the
 * fragment's _lambda$setupHazardActionSheetButton$24 with those three values followed by the view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class PlaceMapFragment$$Lambda$25 implements View.OnClickListener {
    private final PlaceMapFragment fragment;
    private final String text;
    /**
     * Floats are copied by value, so later changes to the caller's variables never reach this
     * listener.
     */
    private final float firstValue;
    private final float secondValue;

    private PlaceMapFragment$$Lambda$25(PlaceMapFragment placeMapFragment, String text, float firstValue, float secondValue) {
        this.fragment = placeMapFragment;
        this.text = text;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    private static View.OnClickListener get$Lambda(PlaceMapFragment placeMapFragment, String text, float firstValue, float secondValue) {
        return new PlaceMapFragment$$Lambda$25(placeMapFragment, text, firstValue, secondValue);
    }

    public static View.OnClickListener lambdaFactory$(PlaceMapFragment placeMapFragment, String text, float firstValue, float secondValue) {
        return new PlaceMapFragment$$Lambda$25(placeMapFragment, text, firstValue, secondValue);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // Argument order is text, firstValue, secondValue, view: a listener built with ("a", 1.5f,
        // 2.0f) calls the method with ("a", 1.5f, 2.0f, view), and swapping the floats at
        // construction swaps them here too.
        this.fragment._lambda$setupHazardActionSheetButton$24(this.text, this.firstValue, this.secondValue, view);
    }
}
