package jp.minodex.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * セグメントコントロール
 * A row of radio buttons drawn as joined segments: the checked segment is filled with the tint
 * colour and its text turns white, the others are white with tint text. The outer corners of the
 * first and last segment are rounded.
 */
public class CoreSegmentedControl extends RadioGroup {

    /**
     * The fill of checked segments, the text of unchecked segments and every segment's border.
     */
    private static final int TINT_COLOR = 0xFF1A73C8;
    private static final float CORNER_RADIUS_DP = 4;
    private static final float STROKE_WIDTH_DP = 1;

    public CoreSegmentedControl(Context context) {
        super(context);
    }

    public CoreSegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Segments are styled once, after inflation; buttons added later stay unstyled until
        // updateBackground is called again.
        updateBackground();
    }

    /**
     * Redraws every segment for its place in the row and its checked state.
     */
    public void updateBackground() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                // Positions count every child, not only radio buttons. A group with one button
                // rounds both its sides.
                updateBackground((RadioButton) child, i == 0, i == count - 1);
            }
        }
    }

    private void updateBackground(RadioButton button, boolean isFirst, boolean isLast) {
        float radius = dp(CORNER_RADIUS_DP);
        float left = isFirst ? radius : 0;
        float right = isLast ? radius : 0;
        // Corner radii go in (x, y) pairs: top-left, top-right, bottom-right, bottom-left. At
        // density 2, 4dp gives 8px on the outer corners and 0 where segments meet.
        float[] radii = {left, left, right, right, right, right, left, left};

        StateListDrawable background = new StateListDrawable();
        // The checked state must be added before the empty state set, because the first matching
        // entry wins and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_checked}, segment(radii, TINT_COLOR));
        background.addState(new int[]{}, segment(radii, Color.WHITE));
        button.setBackgroundDrawable(background);
        // Removes the radio circle so only the segment background shows.
        button.setButtonDrawable(null);

        // As with the drawable, the checked colour comes first and the empty set is the fallback.
        button.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.WHITE, TINT_COLOR}));
    }

    private GradientDrawable segment(float[] radii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        // Truncated to whole pixels: 1dp at density 1.5 gives 1px.
        drawable.setStroke((int) dp(STROKE_WIDTH_DP), TINT_COLOR);
        return drawable;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
