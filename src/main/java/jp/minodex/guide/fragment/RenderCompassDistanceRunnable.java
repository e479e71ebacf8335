/*
 * Runnable that passes three TextViews, captured at creation, to
 * HomeFragment._lambda$renderCompassDistance$58. They are passed in the same order the constructor
 * received them.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

final class RenderCompassDistanceRunnable implements Runnable {
    private final HomeFragment fragment;
    private final TextView firstView;
    private final TextView secondView;
    private final TextView thirdView;

    /**
     * The views are stored rather than looked up when run executes. The handler therefore always
     * receives exactly these three instances, and swapping the argument order here would change
     * which view each parameter gets.
     */
    private RenderCompassDistanceRunnable(HomeFragment homeFragment, TextView textView, TextView textView2, TextView textView3) {
        this.fragment = homeFragment;
        this.firstView = textView;
        this.secondView = textView2;
        this.thirdView = textView3;
    }

    public static Runnable lambdaFactory$(HomeFragment homeFragment, TextView textView, TextView textView2, TextView textView3) {
        return new RenderCompassDistanceRunnable(homeFragment, textView, textView2, textView3);
    }

    @Override
    public void run() {
        this.fragment._lambda$renderCompassDistance$58(this.firstView, this.secondView, this.thirdView);
    }
}
