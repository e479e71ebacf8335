/*
 * Runnable that, when run, calls the captured fragment's _lambda$null$55 with two text views and
 * two strings fixed at creation. It holds the fragment, so running it after the fragment is gone
 * still reaches that object.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$$Lambda$62 implements Runnable {
    private final HomeFragment arg$1;
    private final TextView arg$2;
    private final String arg$3;
    private final String arg$4;
    private final TextView arg$5;

    private HomeFragment$$Lambda$62(HomeFragment homeFragment, TextView textView, String str, String str2, TextView textView2) {
        this.arg$1 = homeFragment;
        this.arg$2 = textView;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = textView2;
    }

    private static Runnable get$Lambda(HomeFragment homeFragment, TextView textView, String str, String str2, TextView textView2) {
        return new HomeFragment$$Lambda$62(homeFragment, textView, str, str2, textView2);
    }

    /**
     * Order is fragment, view, string, string, view; the fragment becomes the receiver and the
     * rest are forwarded unchanged.
     */
    public static Runnable lambdaFactory$(HomeFragment homeFragment, TextView textView, String str, String str2, TextView textView2) {
        return new HomeFragment$$Lambda$62(homeFragment, textView, str, str2, textView2);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The fragment is the call's receiver, not an argument, so only the four remaining values
        // are passed.
        this.arg$1._lambda$null$55(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
