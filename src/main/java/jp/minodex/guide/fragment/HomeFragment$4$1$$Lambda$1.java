/*
 * Runnable carrying a HomeFragment$4$1 timer task and one view across threads. The task posts it
 * to the fragment's handler, so the view work in _lambda$run$0 runs on that handler's thread
 * rather than the timer's.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class HomeFragment$4$1$$Lambda$1 implements Runnable {
    private final HomeFragment$4$1 arg$1;
    private final View arg$2;

    private HomeFragment$4$1$$Lambda$1(HomeFragment$4$1 task, View view) {
        this.arg$1 = task;
        this.arg$2 = view;
    }

    private static Runnable get$Lambda(HomeFragment$4$1 task, View view) {
        return new HomeFragment$4$1$$Lambda$1(task, view);
    }

    /**
     * The view is the cell captured by HomeFragment$4, passed through unchanged.
     */
    public static Runnable lambdaFactory$(HomeFragment$4$1 task, View view) {
        return new HomeFragment$4$1$$Lambda$1(task, view);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$run$0(this.arg$2);
    }
}
