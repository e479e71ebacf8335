/*
 * After each measure pass, shrinks the text size until the current text fits the measured width,
 * with a floor of 14 px. Sizes are never raised here, because each pass starts from the size the
 * previous one set.
 */
package jp.minodex.core.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text size auto shrink TextView
 */
public class AutoShrinkTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 14;

    /** Text draw paint */
    private Paint paint;

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public AutoShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredWidth() > 0) {
            shrinkTextSize();
        }
    }

    /**
     * 自動縮小
     */
    private void shrinkTextSize() {
        // Steps down 1 px at a time. From 20 px with a 100 px width, text widths of 120, 110 and
        // 98 at 20, 19 and 18 px stop the loop at 18 px. Any step reaching 14 px or less ends at
        // exactly 14 px.
        float tempTextSize = getTextSize();
        while (getMeasuredWidth() < getTextWidth(tempTextSize)) {
            tempTextSize -= 1;
            if (tempTextSize <= MIN_TEXT_SIZE) {
                tempTextSize = MIN_TEXT_SIZE;
                break;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);
    }

    /**
     * 指定サイズのテキストの横幅を取得する
     *
     * @param textSize サイズ
     * @return 指定サイズのテキストの横幅
     */
    float getTextWidth(float textSize) {
        // Uses its own Paint, so only the size affects the measured width, not the view's typeface
        // or style.
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(getText().toString());
        return textWidth;
    }
}
