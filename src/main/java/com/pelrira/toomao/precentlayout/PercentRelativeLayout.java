package com.pelrira.toomao.precentlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;

/**
 * A RelativeLayout whose children may give sizes as fractions of this layout's inner size
 * (app:layout_widthPercent="50%" and the other PercentLayout_Layout attributes). Horizontal values
 * (width, left/right/start/end margins and paddings, text size) are taken of the width, vertical
 * ones of the height; they are applied before every measure.
 */
public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				((LayoutParams) child.getLayoutParams()).apply(child, width, height);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** RelativeLayout params plus the percent values; a value not given is negative. */
	public static class LayoutParams extends RelativeLayout.LayoutParams {
		private float widthPercent;
		private float heightPercent;
		private float marginLeftPercent;
		private float marginTopPercent;
		private float marginRightPercent;
		private float marginBottomPercent;
		private float marginStartPercent;
		private float marginEndPercent;
		private float textSizePercent;
		private float paddingLeftPercent;
		private float paddingTopPercent;
		private float paddingRightPercent;
		private float paddingBottomPercent;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
			widthPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_widthPercent, -1);
			heightPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_heightPercent, -1);
			float margin = fraction(a, R.styleable.PercentLayout_Layout_layout_marginPercent, -1);
			marginLeftPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginLeftPercent, margin);
			marginTopPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginTopPercent, margin);
			marginRightPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginRightPercent, margin);
			marginBottomPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginBottomPercent, margin);
			marginStartPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginStartPercent, -1);
			marginEndPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginEndPercent, -1);
			textSizePercent = fraction(a, R.styleable.PercentLayout_Layout_layout_textSizePercent, -1);
			float padding = fraction(a, R.styleable.PercentLayout_Layout_layout_paddingPercent, -1);
			paddingLeftPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_paddingLeftPercent, padding);
			paddingTopPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_paddingTopPercent, padding);
			paddingRightPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_paddingRightPercent, padding);
			paddingBottomPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_paddingBottomPercent, padding);
			a.recycle();
		}

		private static float fraction(TypedArray a, int index, float defValue) {
			return a.getFraction(index, 1, 1, defValue);
		}

		/** Sets the child's size, margins, paddings and text size from the percents given. */
		void apply(View child, int width, int height) {
			if (widthPercent >= 0) {
				this.width = Math.round(width * widthPercent);
			}
			if (heightPercent >= 0) {
				this.height = Math.round(height * heightPercent);
			}
			if (marginLeftPercent >= 0) {
				leftMargin = Math.round(width * marginLeftPercent);
			}
			if (marginTopPercent >= 0) {
				topMargin = Math.round(height * marginTopPercent);
			}
			if (marginRightPercent >= 0) {
				rightMargin = Math.round(width * marginRightPercent);
			}
			if (marginBottomPercent >= 0) {
				bottomMargin = Math.round(height * marginBottomPercent);
			}
			if (marginStartPercent >= 0) {
				setMarginStart(Math.round(width * marginStartPercent));
			}
			if (marginEndPercent >= 0) {
				setMarginEnd(Math.round(width * marginEndPercent));
			}
			if (paddingLeftPercent >= 0 || paddingTopPercent >= 0 || paddingRightPercent >= 0
					|| paddingBottomPercent >= 0) {
				child.setPadding(
						paddingLeftPercent >= 0 ? Math.round(width * paddingLeftPercent) : child.getPaddingLeft(),
						paddingTopPercent >= 0 ? Math.round(height * paddingTopPercent) : child.getPaddingTop(),
						paddingRightPercent >= 0 ? Math.round(width * paddingRightPercent) : child.getPaddingRight(),
						paddingBottomPercent >= 0 ? Math.round(height * paddingBottomPercent) : child.getPaddingBottom());
			}
			if (textSizePercent >= 0 && child instanceof TextView) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, width * textSizePercent);
			}
		}
	}
}
