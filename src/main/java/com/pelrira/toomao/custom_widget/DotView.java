package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrira.toomao.R;

/**
 * Dotted divider: a row of small round dots across the view's width, centred in its height.
 */
public class DotView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;

	public DotView(Context context) {
		super(context);
		init();
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = density;
		gap = 3 * density;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.dash_color));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the layout fixes the height, the view is as high as a dot.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) Math.ceil(2 * radius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float right = getWidth() - getPaddingRight() - radius;
		for (float x = getPaddingLeft() + radius; x <= right; x += 2 * radius + gap) {
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
