/*
 * Runnable that calls _lambda$activateVisiblityForLocationNameRow$1 on a HomeFragment$8 listener.
 * It passes one row layout and three strings fixed at creation.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$8$$Lambda$2 implements Runnable {
    private final HomeFragment$8 arg$1;
    private final LinearLayout arg$2;
    private final String arg$3;
    private final String arg$4;
    private final String arg$5;

    private HomeFragment$8$$Lambda$2(HomeFragment$8 listener, LinearLayout linearLayout, String str, String str2, String str3) {
        this.arg$1 = listener;
        this.arg$2 = linearLayout;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = str3;
    }

    private static Runnable get$Lambda(HomeFragment$8 listener, LinearLayout linearLayout, String str, String str2, String str3) {
        return new HomeFragment$8$$Lambda$2(listener, linearLayout, str, str2, str3);
    }

    /**
     * The strings are stored in argument order and passed back in that same order, so callers must
     * keep the three in the order the target expects.
     */
    public static Runnable lambdaFactory$(HomeFragment$8 listener, LinearLayout linearLayout, String str, String str2, String str3) {
        return new HomeFragment$8$$Lambda$2(listener, linearLayout, str, str2, str3);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Only the layout and the three strings are passed, since the listener is the receiver.
        this.arg$1._lambda$activateVisiblityForLocationNameRow$1(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
