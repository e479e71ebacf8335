/*
 * Runnable that calls _lambda$activateVisiblityForPlaceSummaryTextView$0 on a HomeFragment$8
 * listener. It passes the text view and int captured when the runnable was made.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$8$$Lambda$1 implements Runnable {
    private final HomeFragment$8 arg$1;
    private final TextView arg$2;
    private final int arg$3;

    private HomeFragment$8$$Lambda$1(HomeFragment$8 listener, TextView textView, int i) {
        this.arg$1 = listener;
        this.arg$2 = textView;
        this.arg$3 = i;
    }

    private static Runnable get$Lambda(HomeFragment$8 listener, TextView textView, int i) {
        return new HomeFragment$8$$Lambda$1(listener, textView, i);
    }

    /**
     * The int is copied as a primitive, so later changes by the caller do not reach this runnable.
     */
    public static Runnable lambdaFactory$(HomeFragment$8 listener, TextView textView, int i) {
        return new HomeFragment$8$$Lambda$1(listener, textView, i);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Both values are forwarded in capture order.
        this.arg$1._lambda$activateVisiblityForPlaceSummaryTextView$0(this.arg$2, this.arg$3);
    }
}
