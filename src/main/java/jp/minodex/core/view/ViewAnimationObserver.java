package jp.minodex.core.view;

import android.view.animation.Animation;

/**
 * アニメーション終了の通知
 * An animation listener that reports the end of the animation through onAnimationDidStop; the
 * context passed is the animation that stopped.
 */
public abstract class ViewAnimationObserver implements Animation.AnimationListener {

    public abstract void onAnimationDidStop(boolean finished);

    public abstract void onAnimationDidStop(boolean finished, Object context);

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Every end calls both overloads, first without the context and then with it, and finished is
     * always true.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        onAnimationDidStop(true);
        onAnimationDidStop(true, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
