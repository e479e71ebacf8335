/*
 * Static helpers that start fade-in and fade-out view animations from animation resources, and
 * cancel a view's current animation. The listener passed in lets callers run their own work when a
 * transition ends.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.ixsavel.kcv1.R;

/**
 * View Animation 管理
 *
 * 1. Viewのアニメーションをキャンセルさせる
 * 2. ローディングやメッセージのCross Dissolve時のAnimation
 */
public class ViewAnimation {

    /**
     * アニメーションをキャンセルさせる
     *
     * @param view View
     */
    public static void cancel(final View view){
        // Does nothing when no animation is attached to the view.
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * ローディングやメッセージのCross Dissolve時のAnimationをCallbackで終了処理を実現
     *
     * @param context コンテキスト
     * @param view View
     * @param animationListener アニメーション処理のコールバック
     */
    public static void transitionCrossDissolveIn(
            final Context context,
            final View view,
            final Animation.AnimationListener animationListener){
        // A new Animation is loaded on each call, so transitions on different views share no
        // listener or state.
        final Animation animation =
                AnimationUtils.loadAnimation(context, R.anim.transition_cross_dissolve_in);

        animation.setAnimationListener(animationListener);

        view.startAnimation(animation);
    }

    /**
     * ローディングやメッセージのCross Dissolve時のAnimationをCallbackで終了処理を実現
     *
     * @param context コンテキスト
     * @param view View
     * @param animationListener アニメーション処理のコールバック
     */
    public static void transitionCrossDissolveOut(
            final Context context,
            final View view,
            final Animation.AnimationListener animationListener){
        final Animation animation =
                AnimationUtils.loadAnimation(context, R.anim.transition_cross_dissolve_out);

        animation.setAnimationListener(animationListener);

        // startAnimation replaces any animation already set on the view, in both the fade-in and
        // the fade-out helper.
        view.startAnimation(animation);
    }
}
