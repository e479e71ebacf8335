/*
 * Runnable that passes one activity indicator view to the static
 * HomeFragment$8._lambda$hideIndicator$8 when run.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.view.ActivityIndicatorView;

final /* synthetic */ class HomeFragment$8$$Lambda$7 implements Runnable {
    private final ActivityIndicatorView arg$1;

    private HomeFragment$8$$Lambda$7(ActivityIndicatorView activityIndicatorView) {
        this.arg$1 = activityIndicatorView;
    }

    private static Runnable get$Lambda(ActivityIndicatorView activityIndicatorView) {
        return new HomeFragment$8$$Lambda$7(activityIndicatorView);
    }

    /**
     * Only the indicator is held, not the listener, because the target method is static.
     */
    public static Runnable lambdaFactory$(ActivityIndicatorView activityIndicatorView) {
        return new HomeFragment$8$$Lambda$7(activityIndicatorView);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Being static, the call needs no HomeFragment$8 instance to be alive.
        HomeFragment$8._lambda$hideIndicator$8(this.arg$1);
    }
}
