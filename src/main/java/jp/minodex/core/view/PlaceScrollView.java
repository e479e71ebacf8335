/*
 * Keeps this scroll view from taking down and move touches on a panorama at the top of its
 * content, so the panorama receives them, while touches elsewhere scroll normally.
 * setPanoramaViewHeight() sets the boundary, and null turns the restriction off.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * パノラマ表示時のスクロール制御
 *
 * - パノラマ表示中はScrollViewのタッチイベント処理を中断
 */
public class PlaceScrollView extends ScrollView {
    private Integer panoramaViewHeight = null;

    /**
     * Example with height 600 and scrollY 100: a touch at y 400 sits at content y 500, inside the
     * panorama, so the result is false; a touch at y 550 sits at 650, so it is true. Up and cancel
     * events always pass.
     */
    private Boolean isScrollable(MotionEvent ev){
        // ACTION_DOWN, ACTION_MOVE以外の場合は常にTrue
        if ((ev.getAction() != MotionEvent.ACTION_DOWN) &&
                (ev.getAction() != MotionEvent.ACTION_MOVE)){
            return true;
        }
        // PanoramaViewの高さが未設定の場合は常にTrue
        if (this.panoramaViewHeight == null){
            return true;
        }
        // 制限距離外 / 距離内で設定
        return (getScrollY() > this.panoramaViewHeight) || (ev.getY() + getScrollY() > this.panoramaViewHeight);
    }

    /**
     * PanoramaViewの高さを保持
     * @param height PanoramaViewの高さ
     */
    public void setPanoramaViewHeight(Integer height) {
        this.panoramaViewHeight = height;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle デフォルトのスタイル
     */
    public PlaceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     */
    public PlaceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public PlaceScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to the child under the touch.
        if (!isScrollable(ev)){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable(ev)){
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
