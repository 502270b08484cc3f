package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelrira.toomao.R;

import java.util.HashMap;

/**
 * ViewPager whose pages move with a chosen transition effect while swiped. The adapter registers
 * each page with setObjectForPosition so findViewFromObject can find it again.
 * XML: style (the effect), fadeEnabled (pages fade as they leave), outlineEnabled and outlineColor
 * (each page is framed in an OutlineContainer that outlines it while it moves).
 */
public class JazzyViewPager extends ViewPager {

	/** The effects by name, in the order of res/values/arrays.xml jazzy_effects and of the style attr. */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private boolean fadeEnabled = false;
	private boolean outlineEnabled = false;
	private int outlineColor = Color.WHITE;
	private final HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
			effect = TransitionEffect.values()[ta.getInt(R.styleable.JazzyViewPager_style, 0)];
			fadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
			outlineEnabled = ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
			outlineColor = ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
			ta.recycle();
		}
		setPageTransformer(true, new JazzyTransformer());
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		requestLayout();
	}

	/**
	 * Remembers the page object the adapter made for a position.
	 */
	public void setObjectForPosition(Object obj, int position) {
		objs.put(Integer.valueOf(position), obj);
	}

	/**
	 * The child of this pager that shows the page registered for a position (its OutlineContainer
	 * when outlines are on), or null.
	 */
	public View findViewFromObject(int position) {
		Object o = objs.get(Integer.valueOf(position));
		if (o == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, o)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (outlineEnabled && !(child instanceof OutlineContainer)) {
			if (child.getParent() instanceof OutlineContainer) {
				// A page coming back after its frame was removed from the pager keeps that frame.
				child = (View) child.getParent();
			} else {
				OutlineContainer container = new OutlineContainer(getContext());
				container.setOutlineColor(outlineColor);
				container.addView(child);
				child = container;
			}
		}
		super.addView(child, index, params);
	}

	/**
	 * Moves each page for the effect; position is the page's offset from the centre in page widths
	 * (0 at rest, -1 one page to the left, 1 one page to the right).
	 */
	class JazzyTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			float width = page.getWidth();
			float height = page.getHeight();
			float abs = Math.abs(position);
			// Back to rest first, so a change of effect leaves nothing of the last one.
			page.setTranslationX(0);
			page.setRotation(0);
			page.setRotationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setPivotX(width / 2);
			page.setPivotY(height / 2);
			page.setAlpha(1);
			page.setVisibility(View.VISIBLE);
			if (abs >= 1) {
				return;
			}
			switch (effect) {
			case Tablet:
				page.setRotationY(-30 * position);
				break;
			case CubeIn:
				page.setPivotX(position < 0 ? width : 0);
				page.setRotationY(-90 * position);
				break;
			case CubeOut:
				page.setPivotX(position < 0 ? width : 0);
				page.setRotationY(90 * position);
				break;
			case FlipVertical:
				// Held in place while it turns over; the back half of the turn is not shown.
				page.setTranslationX(-position * width);
				page.setRotationX(180 * position);
				page.setVisibility(abs > 0.5f ? View.INVISIBLE : View.VISIBLE);
				break;
			case FlipHorizontal:
				page.setTranslationX(-position * width);
				page.setRotationY(180 * position);
				page.setVisibility(abs > 0.5f ? View.INVISIBLE : View.VISIBLE);
				break;
			case Stack:
				// The page to the right waits in place under the one sliding off to the left.
				if (position > 0) {
					page.setTranslationX(-position * width);
				}
				break;
			case ZoomIn:
				page.setScaleX(1 - abs);
				page.setScaleY(1 - abs);
				break;
			case ZoomOut:
				page.setScaleX(1 - 0.15f * abs);
				page.setScaleY(1 - 0.15f * abs);
				break;
			case RotateUp:
				page.setPivotY(0);
				page.setRotation(-15 * position);
				break;
			case RotateDown:
				page.setPivotY(height);
				page.setRotation(15 * position);
				break;
			case Accordion:
				// Each page is pinned to its screen edge and folds up towards it.
				page.setTranslationX(-position * width);
				page.setPivotX(position < 0 ? 0 : width);
				page.setScaleX(1 - abs);
				break;
			default:
				break;
			}
			if (fadeEnabled) {
				page.setAlpha(1 - abs);
			}
			if (page instanceof OutlineContainer) {
				((OutlineContainer) page).setOutlineAlpha(position == 0 ? 0 : 1);
			}
		}
	}
}
