/*
 * Animation listener tied to one fragment and one cell view. When the watched animation ends, a
 * one-shot timer waits FEED_DURATION and then starts the HomeFragment$4$1 fade-out of that cell.
 */
package jp.minodex.guide.fragment;

import android.view.View;
import android.view.animation.Animation;

import java.util.Timer;

class HomeFragment$4 implements Animation.AnimationListener {
    final /* synthetic */ HomeFragment this$0;
    final /* synthetic */ View val$cell;

    HomeFragment$4(HomeFragment this$0, View view) {
        this.this$0 = this$0;
        this.val$cell = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A fresh Timer is made each time the animation ends, and the fragment's feedTimer field
        // is pointed at it.
        this.this$0.feedTimer = new Timer();
        // java.util.Timer treats the delay as milliseconds, and the task runs once rather than
        // repeating.
        this.this$0.feedTimer.schedule(new HomeFragment$4$1(this), HomeFragment.FEED_DURATION);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
