/*
 * Renders a place as a tilted label for the AR view. setPlace stores the place and builds the text
 * from its title followed by a dot. createContent draws a nine-patch pin background behind that
 * text, rotates the result by -60 degrees and keeps it, with its size, as the drawn bitmap. The
 * class declares its own bitmap field, so onDraw paints that one rather than the base class's. It
 * is drawn at the left edge at positionY, which onSizeChanged sets to this class's DEFAULT_Y of
 * 80. Out-of-memory errors while building are swallowed, leaving the previous bitmap, or null, in
 * place.
 */
package jp.minodex.guide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Locale;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.guide.R;

public class ArPlaceIndicatorView extends ArIndicatorView {
	/**
	 * Hides the base class's DEFAULT_Y. onSizeChanged here reads this value, while the base
	 * class's setPositionX keeps using its own.
	 */
	public static float DEFAULT_Y = 80f;
	private double distance;
	private Place place;
	/**
	 * Shadows the protected base field of the same name; onDraw and createContent in this class
	 * use this one.
	 */
	private Bitmap bitmap;
	private String text = "";

	public ArPlaceIndicatorView(Context context) {
		super(context);
	}
	public ArPlaceIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ArPlaceIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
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
		this.positionY = DEFAULT_Y;
	}

	/**
	 * Call after setPlace. The rotated label is copied onto a fresh ARGB_8888 bitmap and then
	 * copied again through createBitmap with an identity matrix. Both intermediates are recycled
	 * only after the final bitmap and its size are stored.
	 */
	public void createContent() {
		try {
			Bitmap contentSourceBitmap = this.createContentBitmap();
			if (contentSourceBitmap != null) {
				int sourceWidth = contentSourceBitmap.getWidth();
				int sourceHeight = contentSourceBitmap.getHeight();
				Matrix matrix = new Matrix();
				Bitmap sourceBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
				Canvas sourceCanvas = new Canvas(sourceBitmap);
				sourceCanvas.drawBitmap(contentSourceBitmap, 0, 0, null);
				this.bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
				this.contentWidth = this.bitmap.getWidth();
				this.contentHeight = this.bitmap.getHeight();
				sourceBitmap.recycle();
				contentSourceBitmap.recycle();
			}
		}
		catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Builds the unrotated label first. The text goes into its own bitmap sized from the paint
	 * metrics, then sits 4 px in from each edge of a background 8 px wider and taller; text
	 * measuring 120 by 20 gives a 128 by 28 background. The combination is rotated by -60 degrees,
	 * which enlarges the bounds to fit the turned rectangle. Returns null if the background cannot
	 * be built or memory runs out.
	 */
	private Bitmap createContentBitmap() {
		Runtime.getRuntime().gc();
		Bitmap bitmap = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(-60);

			int fontSize = this.getTextFontSize();
			Paint paint = new Paint();
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(2f, 0f, 1f, Color.BLACK);
			int textImageWidth = (int) this.getTextWidth(paint);
			int textImageHeight = (int) this.getTextHeight(paint);

			Bitmap textImage = Bitmap.createBitmap(textImageWidth, textImageHeight, Bitmap.Config.ARGB_8888);
			Canvas textCanvas = new Canvas(textImage);
			// The baseline is placed at the ascent's size, so the tallest glyphs start at the top
			// edge.
			textCanvas.drawText(this.text, 0, Math.abs(paint.getFontMetrics().ascent), paint);

			int gap = 4;
			int sw = textImageWidth + (gap * 2);
			int sh = textImageHeight + (gap * 2);
			Bitmap contentBackground = this.createContentBackground(sw, sh);
			if (contentBackground == null) {
				textImage.recycle();
				return null;
			}
			Bitmap workImage = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
			Canvas workCanvas = new Canvas(workImage);
			workCanvas.drawBitmap(contentBackground, 0, 0, null);
			workCanvas.drawBitmap(textImage, gap, gap, null);
			bitmap = Bitmap.createBitmap(workImage, 0, 0, sw, sh, matrix, true);
			textImage.recycle();
			contentBackground.recycle();
			workImage.recycle();
		}
		catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	private Bitmap createContentBackground(int w, int h) {
		Bitmap bitmap = null;
		if (this.place != null) {
			int resourceId = R.drawable.ar_shelter_pin_black;
			// A non-empty annotation image name is mapped to a drawable name; if no such drawable
			// exists, the black shelter pin stays.
			if (this.place.getAnnotationImage() != null && this.place.getAnnotationImage().length() > 0) {
				// CamelCase image name -> snake_case drawable resource name
				String resourceName = "";
				// The split happens before a capital that follows a non-capital, and before a
				// capital starting a capitalised word. For example, "RedFlag" splits into "Red"
				// and "Flag", becomes "red_flag" and is looked up as "drawable/ar_red_flag".
				for (String s : this.place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
					resourceName += s.toLowerCase(Locale.getDefault()) + "_";
				}
				// Drops the underscore added after the last piece.
				resourceName = resourceName.substring(0, resourceName.length() - 1);
				String packageName = this.getContext().getPackageName();
				String resourcePath = "drawable/ar_" + resourceName;
				int foundId = getResources().getIdentifier(resourcePath, null, packageName);
				if (foundId != 0) {
					resourceId = foundId;
				}
			}
			// The cast requires each candidate drawable to be a nine-patch. Setting the bounds
			// stretches it to the label size before it is drawn into a new bitmap.
			NinePatchDrawable drawable = (NinePatchDrawable) getContext().getResources().getDrawable(resourceId);
			drawable.setBounds(new Rect(0, 0, w, h));
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 14 scaled by screen density and truncated; density 1.5 gives 21 px.
	 */
	private int getTextFontSize() {
		float base = 14;
		float density = this.getContext().getResources().getDisplayMetrics().density;
		return (int) (base * density);
	}

	private double getTextWidth(Paint paint) {
		return Math.ceil(paint.measureText(this.text));
	}

	private double getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Rounded up so the text bitmap is never shorter than the glyphs.
		return Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
	}

	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public Place getPlace() {
		return place;
	}
	/**
	 * Needs a non-null place. It only sets the text and does not rebuild the bitmap, so
	 * createContent must follow.
	 */
	public void setPlace(Place place) {
		this.place = place;
		this.text = this.place.getTitle() + " \u25cf";
	}
}
