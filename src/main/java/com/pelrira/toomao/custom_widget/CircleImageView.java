/*
 * Circular image view that paints its drawable through a BitmapShader. The shader is rebuilt only
 * when the drawable or the content size changes. Each draw fills a circle from the shader and then
 * strokes a ring over its rim.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrira.toomao.R;

/**
 * ImageView that shows its image cropped to the largest centred circle, filled like centerCrop,
 * with a ring around it. XML: border_width (default 0, no ring) and border_color (default black).
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private int borderWidth = 0;
	/** The drawable and size the shader was last built for. */
	private Drawable shaderDrawable;
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int borderColor = Color.BLACK;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = ta.getColor(R.styleable.CircleImageView_border_color, borderColor);
			ta.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on its path, which is why onDraw draws the ring half a border width
		// inside the radius.
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// Padding is excluded from width and height, so a padding change also counts as a size
		// change.
		if (drawable != shaderDrawable || width != shaderWidth || height != shaderHeight) {
			Bitmap bitmap = toBitmap(drawable, width, height);
			// When no bitmap can be had, nothing is drawn and the cache is left as it was.
			if (bitmap == null) {
				return;
			}
			buildShader(bitmap, width, height);
			shaderDrawable = drawable;
			shaderWidth = width;
			shaderHeight = height;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// For example, with a 200x100 content box and a 4px border, radius is 50: the image circle
		// has radius 46 and the ring is stroked at 48, covering 46 to 50.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * Scales the bitmap to cover the view's content box and centres it there.
	 */
	private void buildShader(Bitmap bitmap, int width, int height) {
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger factor makes the bitmap cover both sides. For example, a 100x50 bitmap in a
		// 200x200 box scales by max(2, 4) = 4 to 400x200, then shifts (200 - 400) / 2 = -100 on x,
		// so the middle half shows.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
	}

	/**
	 * The drawable's bitmap, or the drawable painted into a new bitmap of its own size (the view's
	 * size when it has none, as a colour has).
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap and does not copy it.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A colour drawable reports -1 for its intrinsic size, so it is painted at the content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
