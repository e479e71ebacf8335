/*
 * TimerTask that fires once after the timer delay. It moves to the fragment's handler, then fades
 * the captured cell out, and standbyContent() follows when the fade ends. The work is skipped when
 * the fragment has no activity.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.util.TimerTask;

import jp.minodex.core.view.ViewAnimation;

class HomeFragment$4$1 extends TimerTask {
    final /* synthetic */ HomeFragment$4 this$1;

    HomeFragment$4$1(HomeFragment$4 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // run executes on the Timer's thread, so the view work is posted to the handler instead of
        // done here.
        this.this$1.this$0.handler.post(HomeFragment$4$1$$Lambda$1.lambdaFactory$(this, this.this$1.val$cell));
    }

    final /* synthetic */ void _lambda$run$0(View view) {
        // If the fragment is detached, nothing is animated and standbyContent() is never reached
        // for this cycle.
        if (this.this$1.this$0.getActivity() != null) {
            ViewAnimation.transitionCrossDissolveOut(this.this$1.this$0.getActivity(), view, new HomeFragment$4$1$1(this));
        }
    }
}
