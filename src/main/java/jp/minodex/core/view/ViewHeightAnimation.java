/*
 * Animates a view's height by writing an interpolated value into its layout params on each frame
 * and asking for a new layout, so the parent re-measures around the changing size.
 */
package jp.minodex.core.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Viewの高さを変えるアニメーション
 * Changes the target's layout height from fromHeight to toHeight (px) over the animation.
 */
public class ViewHeightAnimation extends Animation {

    private final View target;
    private final int fromHeight;
    private final int toHeight;

    public ViewHeightAnimation(View target, int fromHeight, int toHeight) {
        this.target = target;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 px at interpolatedTime 0.25 gives 100 + 200 × 0.25 = 150; the
        // cast truncates toward zero.
        target.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // True because the view's size changes during the animation.
        return true;
    }
}
