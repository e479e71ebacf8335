/*
 * Animation listener that, when the animation ends, calls standbyContent() on the fragment reached
 * through the task's outer references; start and repeat events are ignored.
 */
package jp.minodex.guide.fragment;

import android.view.animation.Animation;

class HomeFragment$4$1$1 implements Animation.AnimationListener {
    final /* synthetic */ HomeFragment$4$1 task;

    HomeFragment$4$1$1(HomeFragment$4$1 task) {
        this.task = task;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs only if the cross-dissolve was started, which needs the fragment to have an
        // activity at posting time.
        this.task.this$1.this$0.standbyContent();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
