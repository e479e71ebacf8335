/*
 * Runnable that carries two strings to _lambda$reverseGeocodingSuccess$0 on the HomeFragment$8$1
 * callback that made it. This lets results be handed to whichever thread runs it.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$8$1$$Lambda$1 implements Runnable {
    private final HomeFragment$8$1 arg$1;
    private final String arg$2;
    private final String arg$3;

    private HomeFragment$8$1$$Lambda$1(HomeFragment$8$1 callback, String str, String str2) {
        this.arg$1 = callback;
        this.arg$2 = str;
        this.arg$3 = str2;
    }

    private static Runnable get$Lambda(HomeFragment$8$1 callback, String str, String str2) {
        return new HomeFragment$8$1$$Lambda$1(callback, str, str2);
    }

    /**
     * Both strings are stored as given and passed back in the same order; nothing here checks them
     * for null.
     */
    public static Runnable lambdaFactory$(HomeFragment$8$1 callback, String str, String str2) {
        return new HomeFragment$8$1$$Lambda$1(callback, str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The callback is the receiver, so only the two strings are forwarded.
        this.arg$1._lambda$reverseGeocodingSuccess$0(this.arg$2, this.arg$3);
    }
}
