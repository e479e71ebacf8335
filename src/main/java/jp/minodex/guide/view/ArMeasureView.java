/*
 * Draws a horizontally scrolling ruler strip. One ruler image is loaded at construction and tiled
 * four times side by side. The tiles are shifted by an offset that setPositionX computes from a
 * compass heading, after which it redraws.
 */
package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import jp.minodex.guide.R;

public class ArMeasureView extends View {
	private Bitmap measure;
	private float positionX = 0f;

	public ArMeasureView(Context context) {
		super(context);
		this.initialize();
	}
	public ArMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}
	public ArMeasureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	private void initialize() {
		this.measure = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ar_measure);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Tiles start one image width left of the offset and reach three widths to its right, so
		// the strip keeps covering the view as the offset moves.
		canvas.drawBitmap(this.measure, positionX - this.measure.getWidth(), 0, null);
		canvas.drawBitmap(this.measure, positionX, 0, null);
		canvas.drawBitmap(this.measure, positionX + this.measure.getWidth(), 0, null);
		canvas.drawBitmap(this.measure, positionX + (this.measure.getWidth() * 2), 0, null);
	}
	
	public void setPositionX(long heading, Display display) {
		// A full 360-degree turn shifts the strip left by 1.5 display widths. For example, on a
		// 720 px display, heading 90 gives -(720*1.5/360*90) = -270.
		this.positionX = -(display.getWidth() * 1.5f / 360f * heading);
		this.invalidate();
	}
}
