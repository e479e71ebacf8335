/*
 * Wraps a Street View panorama view and reports through a callback whether imagery appeared for a
 * position taken from the construction options. ready() requests the panorama asynchronously.
 * showPanorama() then applies the stored position, and one second later notifyPanoramaReady()
 * reports whether the panorama has a location. Without options, or without a position in them, the
 * callback gets false at once.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;

/**
 * パノラマをこのビューにレイアウトするように <br />
 * <p/>
 * StreetViewPanoramaViewを継承し、Optionsの取得をできるようにしただけの StreetViewPanaramaView
 */
public class PanoramaView extends StreetViewPanoramaView {

    /** パノラマ表示完了通知Callback関数インターフェース */
    public interface PanoramaViewCallback {
        /**
         * パノラマ表示完了通知
         *
         * @param isReady Panorama画像が表示されている場合はTrue
         */
        void onPanoramaViewReady(Boolean isReady);
    }

    /** パノラマPositionに即時アクセスせず、確認まで待たなければならない時間(ms) */
    private final static int GSM_PANORAMA_POSITION_QUERY_DELAY_MS = 1 * 1000;

    /** パノラマ表示完了通知 */
    private PanoramaViewCallback callback;

    /** Panorama表示Options */
    private StreetViewPanoramaOptions options;

    /** 遅延実行用のハンドラー */
    private Handler handler = new Handler();

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public PanoramaView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     */
    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle デフォルトのスタイル
     */
    public PanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param options StreetViewPanoramaOptions
     */
    public PanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context, options);
        // Only this constructor stores options; the others leave them null, so showPanorama
        // reports false without setting a position.
        this.options = options;
    }

    /**
     * パノラマ表示完了通知のコールバックを設定
     *
     * @param callback パノラマ表示完了通知
     */
    public void setCallback(PanoramaViewCallback callback){
        // The callback is read only when a result is reported, so setting it after ready() still
        // works if it happens before the report; with null, the result is dropped.
        this.callback = callback;
    }

    /**
     * 非同期でPanoramaViewを開始する
     *
     * イメージ表示完了をコールバックCallbackで通知する
     */
    public void ready() {
        getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                    showPanorama(streetViewPanorama);
                }
            });
    }

    /**
     > パノラマを表示する
     */
    final void showPanorama(final StreetViewPanorama streetViewPanorama) {
        // 座標が指定されている場合は設定する
        if (this.options != null && this.options.getPosition() != null){

            streetViewPanorama.setPosition(this.options.getPosition());

            // The location is checked only after the fixed 1000 ms delay, not right after
            // setPosition. The handler posts to the looper of the thread that created this view.
            handler.postDelayed(new Runnable() {
                public void run() {
                    notifyPanoramaReady(streetViewPanorama);
                }
            }, GSM_PANORAMA_POSITION_QUERY_DELAY_MS);

        } else {
            if (this.callback != null){
                this.callback.onPanoramaViewReady(false);
            }
        }
    }

    /**
     * Panoramaが表示されたかどうかを確認して通知する
     * @param streetViewPanorama Panorama
     */
    final void notifyPanoramaReady(StreetViewPanorama streetViewPanorama){
        if (this.callback != null){
            // A null location after the delay counts as no panorama at that position, so the
            // callback gets false.
            this.callback.onPanoramaViewReady(streetViewPanorama.getLocation() != null);
        }
    }
}
