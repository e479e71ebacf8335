/*
 * Runnable that calls _lambda$activateVisiblityForElevationRow$2 on a HomeFragment$8 listener with
 * a row layout and a double.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$8$$Lambda$3 implements Runnable {
    private final HomeFragment$8 arg$1;
    private final LinearLayout arg$2;
    /**
     * The double is held as a primitive, so the value seen at run time is the one given to the
     * factory.
     */
    private final double arg$3;

    private HomeFragment$8$$Lambda$3(HomeFragment$8 listener, LinearLayout linearLayout, double d) {
        this.arg$1 = listener;
        this.arg$2 = linearLayout;
        this.arg$3 = d;
    }

    private static Runnable get$Lambda(HomeFragment$8 listener, LinearLayout linearLayout, double d) {
        return new HomeFragment$8$$Lambda$3(listener, linearLayout, d);
    }

    public static Runnable lambdaFactory$(HomeFragment$8 listener, LinearLayout linearLayout, double d) {
        return new HomeFragment$8$$Lambda$3(listener, linearLayout, d);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Forwards the layout and number unchanged, whichever thread runs this runnable.
        this.arg$1._lambda$activateVisiblityForElevationRow$2(this.arg$2, this.arg$3);
    }
}
