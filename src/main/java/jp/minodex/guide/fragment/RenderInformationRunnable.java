/*
 * Runnable that gives two TextViews, fixed when it is built, to
 * HomeFragment._lambda$renderInformation$56. It keeps the constructor's order: firstView, then
 * secondView.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

final class RenderInformationRunnable implements Runnable {
    private final HomeFragment fragment;
    private final TextView firstView;
    private final TextView secondView;

    /**
     * Capturing the views here ties each runnable to specific views, whenever it is eventually
     * run.
     */
    private RenderInformationRunnable(HomeFragment homeFragment, TextView textView, TextView textView2) {
        this.fragment = homeFragment;
        this.firstView = textView;
        this.secondView = textView2;
    }

    public static Runnable lambdaFactory$(HomeFragment homeFragment, TextView textView, TextView textView2) {
        return new RenderInformationRunnable(homeFragment, textView, textView2);
    }

    @Override
    public void run() {
        this.fragment._lambda$renderInformation$56(this.firstView, this.secondView);
    }
}
