/*
 * Runnable that calls _lambda$activateVisiblityForHazardRow$7 on a HomeFragment$8 listener with a
 * list and six row layouts fixed at creation. It keeps every value only to pass it along unchanged
 * when run. It is meant for posting to another thread.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final /* synthetic */ class HomeFragment$8$$Lambda$6 implements Runnable {
    private final HomeFragment$8 arg$1;
    /**
     * The list is a raw type and is stored by reference, so changes made to that same list object
     * before run() executes are visible to the target.
     */
    private final List arg$2;
    private final LinearLayout arg$3;
    private final LinearLayout arg$4;
    private final LinearLayout arg$5;
    private final LinearLayout arg$6;
    private final LinearLayout arg$7;
    private final LinearLayout arg$8;

    private HomeFragment$8$$Lambda$6(HomeFragment$8 listener, List list, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6) {
        this.arg$1 = listener;
        this.arg$2 = list;
        this.arg$3 = linearLayout;
        this.arg$4 = linearLayout2;
        this.arg$5 = linearLayout3;
        this.arg$6 = linearLayout4;
        this.arg$7 = linearLayout5;
        this.arg$8 = linearLayout6;
    }

    private static Runnable get$Lambda(HomeFragment$8 listener, List list, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6) {
        return new HomeFragment$8$$Lambda$6(listener, list, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6);
    }

    public static Runnable lambdaFactory$(HomeFragment$8 listener, List list, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6) {
        // All six layouts share one type, so their positions are the only thing that tells them
        // apart; a reordered call here or at the caller compiles silently.
        return new HomeFragment$8$$Lambda$6(listener, list, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Values leave in the exact order the factory received them: list first, then the six
        // layouts.
        this.arg$1._lambda$activateVisiblityForHazardRow$7(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8);
    }
}
