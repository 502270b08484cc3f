package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelrira.toomao.R;

/**
 * Horizontal line across the view's width. XML: line_color (default the dash colour) and
 * line_style (0 solid, any other value dashed; default dashed). Dashes need a software layer.
 */
public class LineView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LineView(Context context) {
		this(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int color = getResources().getColor(R.color.dash_color);
		int style = 1;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineView);
			color = ta.getColor(R.styleable.LineView_line_color, color);
			style = ta.getInt(R.styleable.LineView_line_style, style);
			ta.recycle();
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(density);
		if (style != 0) {
			// 4dp dashes with 2dp gaps.
			paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 2 * density }, 0));
		}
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
