/*
 * Shows a frame animation, the activity_indicator drawable set as this view's background, and ties
 * visibility to it: hidden until start(), visible while running, hidden again by stop(). start,
 * stop and isValid all cast the background to AnimationDrawable, so the drawable must be an
 * animation list.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.ixsavel.kcv1.R;

/**
 * アクティビティインジケータ用ImageView
 */
public class ActivityIndicatorView extends ImageView {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ActivityIndicatorView(Context context) {
        super(context);
        setVisibility(View.GONE);
        this.setBackgroundResource(R.drawable.activity_indicator);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param attrs    属性
     * @param defStyle デフォルトのスタイル
     */
    public ActivityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(View.GONE);
        this.setBackgroundResource(R.drawable.activity_indicator);

        // TypedArrayからisShowプロパティを取得する
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                jp.minodex.guide.R.styleable.ActivityIndicatorView,
                defStyle,
                0);
        // Index 0 is the first attribute of the ActivityIndicatorView styleable. When it is true
        // in XML, the animation starts during inflation; otherwise the view stays hidden.
        if (attributeArray != null) {
            boolean isShow = attributeArray.getBoolean(0, false);
            if (isShow){
                start();
            }
        }
    }

    /**
     * アニメーションを開始する
     */
    public void start() {
        // A running animation is stopped first, which briefly sets GONE, and then started again
        // and shown.
        if (isValid()){
            stop();
        }
        AnimationDrawable frameAnimation =
                (AnimationDrawable) this.getBackground();
        frameAnimation.start();
        setVisibility(View.VISIBLE);
    }

    /**
     * アニメーションを停止する
     */
    public void stop() {
        if (isValid()){
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) this.getBackground();
            frameAnimation.stop();
            // Also clears any view-level Animation, which is separate from the background frame
            // animation.
            this.clearAnimation();
        }
        setVisibility(View.GONE);
    }

    /**
     * アニメーションが開始されている ?
     *
     * @return アニメーションが開始されていれば true
     */
    public boolean isValid(){
        AnimationDrawable frameAnimation =
                (AnimationDrawable) this.getBackground();
        // Reports whether the background drawable is running, not whether the view is visible.
        return frameAnimation.isRunning();
    }
}
