package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelrira.toomao.R;

/**
 * Horizontal dashed divider drawn across the view's width in the dash colour.
 */
public class DashLine extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashLine(Context context) {
		super(context);
		init();
	}

	public DashLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.dash_color));
		paint.setStrokeWidth(density);
		// 4dp dashes with 2dp gaps.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 2 * density }, 0));
		// Dash path effects are drawn only in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the layout fixes the height, the line is as high as its stroke.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) Math.ceil(paint.getStrokeWidth()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		path.reset();
		path.moveTo(getPaddingLeft(), y);
		path.lineTo(getWidth() - getPaddingRight(), y);
		canvas.drawPath(path, paint);
	}
}
