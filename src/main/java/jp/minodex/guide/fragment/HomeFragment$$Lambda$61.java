/*
 * Runnable holding three view and string pairs, which it hands to the static
 * HomeFragment._lambda$null$57 when run. Because the target is static, no fragment reference is
 * kept. Only the views and strings stay alive until the runnable is dropped.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$$Lambda$61 implements Runnable {
    private final TextView arg$1;
    private final String arg$2;
    private final TextView arg$3;
    private final String arg$4;
    private final TextView arg$5;
    private final String arg$6;

    private HomeFragment$$Lambda$61(TextView textView, String str, TextView textView2, String str2, TextView textView3, String str3) {
        this.arg$1 = textView;
        this.arg$2 = str;
        this.arg$3 = textView2;
        this.arg$4 = str2;
        this.arg$5 = textView3;
        this.arg$6 = str3;
    }

    private static Runnable get$Lambda(TextView textView, String str, TextView textView2, String str2, TextView textView3, String str3) {
        return new HomeFragment$$Lambda$61(textView, str, textView2, str2, textView3, str3);
    }

    /**
     * Arguments are stored in the order received: view, string, view, string, view, string.
     */
    public static Runnable lambdaFactory$(TextView textView, String str, TextView textView2, String str2, TextView textView3, String str3) {
        return new HomeFragment$$Lambda$61(textView, str, textView2, str2, textView3, str3);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Values go out in the same order the factory took them, so the first string travels
        // beside the first view, and so on.
        HomeFragment._lambda$null$57(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}
