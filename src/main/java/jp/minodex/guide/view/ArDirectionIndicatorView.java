/*
 * Shows a compass label for north, east, south or west as an indicator bitmap. The caller sets a
 * Type and then calls createContent, which picks the matching drawable, records its bearing in the
 * inherited direction field and stores the bitmap's size. onDraw paints that bitmap at the left
 * edge at positionY, which onSizeChanged resets. Horizontal placement comes from the inherited
 * setPositionX animation.
 */
package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.R;

public class ArDirectionIndicatorView extends ArIndicatorView {
	private Type type;

	public ArDirectionIndicatorView(Context context) {
		super(context);
	}
	public ArDirectionIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ArDirectionIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until createContent has run, bitmap is null, so nothing is drawn and only an error is
		// logged.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, (int) positionY, null);
		}
		else {
			Log.e(AppUtil.getTag(), "bitmap is null");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// DEFAULT_Y here resolves to the base class's static field, 0, so the label sits at the
		// top of the view.
		this.positionY = DEFAULT_Y;
	}

	/**
	 * Call after setType. A null or NORTH type falls through to the north image at 0 degrees; for
	 * example, EAST gives direction 90.
	 */
	public void createContent() {
		int resourceId = R.drawable.ar_direction_north;
		direction = 0;
		if (type == Type.EAST) {
			resourceId = R.drawable.ar_direction_east;
			direction = 90;
		}
		else if (type == Type.SOUTH) {
			resourceId = R.drawable.ar_direction_south;
			direction = 180;
		}
		else if (type == Type.WEST) {
			resourceId = R.drawable.ar_direction_west;
			direction = 270;
		}
		bitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
		this.contentWidth = bitmap.getWidth();
		this.contentHeight = bitmap.getHeight();
	}

	public static enum Type {
		NORTH, EAST, SOUTH, WEST;
	}
}
