/*
 * Base view for AR indicators that slide sideways. Subclasses fill the shared bitmap, size,
 * vertical position and direction fields. Callers move the view with setPositionX, which animates
 * a translation from the last recorded x to the new one. The default display is looked up at
 * construction, and only its width is used, to decide when a move skips the animation.
 */
package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class ArIndicatorView extends View {
	/**
	 * Public, static and not final. Subclasses read it in onSizeChanged as their starting vertical
	 * offset, and one subclass hides it with its own value.
	 */
	public static float DEFAULT_Y = 0f;
	protected Bitmap bitmap;
	protected float positionX;
	protected float positionY;
	protected int contentWidth;
	protected int contentHeight;
	private Display display;
	/**
	 * Bearing in degrees; the direction subclass sets 0, 90, 180 or 270.
	 */
	protected double direction;
	
	public ArIndicatorView(Context context) {
		super(context);
		this.initialize();
	}
	public ArIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}
	public ArIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	private void initialize() {
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		this.display = wm.getDefaultDisplay();
	}

	public double getDirection() {
		return direction;
	}
	public void setDirection(double direction) {
		this.direction = direction;
	}
	public int getContentWidth() {
		return contentWidth;
	}
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	/**
	 * Slides from the previously recorded x to the new one over 210 ms at a linear pace. fillAfter
	 * keeps the view at the end point, and positionX is updated last so the next call starts from
	 * here. Example: moving from 100 to 400 is a 300 px delta, which is animated unless the
	 * display is narrower than 300 px.
	 */
	public void setPositionX(float x) {
		long durationMills = 210;
		float positionXDelta = getPositionXDelta(this.positionX, x);
		// jumps wider than the screen are applied without animation
		if (positionXDelta > this.display.getWidth()) {
			durationMills = 0;
		}
		// Drops any running slide before the new one starts.
		clearAnimation();
		TranslateAnimation translate = new TranslateAnimation(getPositionX(), x, DEFAULT_Y, DEFAULT_Y);
		translate.setDuration(durationMills);
		translate.setInterpolator(new LinearInterpolator());
		translate.setFillAfter(true);
		startAnimation(translate);
		this.positionX = x;
	}
	public float getPositionX() {
		return this.positionX;
	}
	/**
	 * Absolute distance between two x positions: from 50 to 20 and from 20 to 50 both give 30.
	 */
	public float getPositionXDelta(float fromPosition, float toPosition) {
		float contentPositionXDelta = fromPosition - toPosition;
		if (contentPositionXDelta < 0) {
			contentPositionXDelta *= -1;
		}
		return contentPositionXDelta;
	}
}
