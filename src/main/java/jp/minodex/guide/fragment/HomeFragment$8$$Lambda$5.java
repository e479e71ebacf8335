/*
 * Runnable that calls _lambda$activateVisiblityForLAlertRow$6 on a HomeFragment$8 listener. It
 * passes a Commons object and two row layouts captured when the runnable was made.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final /* synthetic */ class HomeFragment$8$$Lambda$5 implements Runnable {
    private final HomeFragment$8 arg$1;
    private final Commons arg$2;
    private final LinearLayout arg$3;
    private final LinearLayout arg$4;

    private HomeFragment$8$$Lambda$5(HomeFragment$8 listener, Commons commons, LinearLayout linearLayout, LinearLayout linearLayout2) {
        this.arg$1 = listener;
        this.arg$2 = commons;
        this.arg$3 = linearLayout;
        this.arg$4 = linearLayout2;
    }

    private static Runnable get$Lambda(HomeFragment$8 listener, Commons commons, LinearLayout linearLayout, LinearLayout linearLayout2) {
        return new HomeFragment$8$$Lambda$5(listener, commons, linearLayout, linearLayout2);
    }

    /**
     * Order is listener, Commons, layout, layout. The two layouts share one type, so a swapped
     * argument would compile yet reach the target reversed.
     */
    public static Runnable lambdaFactory$(HomeFragment$8 listener, Commons commons, LinearLayout linearLayout, LinearLayout linearLayout2) {
        return new HomeFragment$8$$Lambda$5(listener, commons, linearLayout, linearLayout2);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The Commons reference is passed as stored, not copied here.
        this.arg$1._lambda$activateVisiblityForLAlertRow$6(this.arg$2, this.arg$3, this.arg$4);
    }
}
