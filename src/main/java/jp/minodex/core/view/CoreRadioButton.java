package jp.minodex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * カスタム RadioButton
 */
public class CoreRadioButton extends RadioButton {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public CoreRadioButton(Context context) {
        // All constructors pass straight to RadioButton, so the view can be built in code or
        // inflated from XML with or without a style.
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     */
    public CoreRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle デフォルトのスタイル
     */
    public CoreRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
