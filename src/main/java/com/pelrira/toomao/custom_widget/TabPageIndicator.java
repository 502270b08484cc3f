/*
 * Builds a horizontally scrolling row of TextView tabs, one per adapter page, inside a single
 * LinearLayout, and keeps that row in step with a ViewPager. setViewPager makes the indicator the
 * pager's page change listener and builds the tabs. Page events then pass through onPageScrolled,
 * onPageSelected and onPageScrollStateChanged, which update selectedTabIndex, scrollPosition and
 * scrollOffset and then forward the event to the optional outer listener. onDraw reads those three
 * fields to paint the underline, and selectTab posts a runnable that centres the chosen tab once
 * layout is done. A pager must be set before notifyDataSetChanged or setCurrentItem is called,
 * because both use it directly.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;

/**
 * Row of tabs named by the pager adapter's page titles. It takes over as the pager's page change
 * listener (pass another one to setOnPageChangeListener), marks the current page's tab in the
 * selected colour, draws a thin line under all tabs and a thicker one that follows the pager
 * under the current tab, and scrolls the row to keep that tab in view. A tap on a tab opens its
 * page; a tap on the tab already open goes to the OnTabReselectedListener.
 * XML (R.styleable.TabPageIndicator): textColor, textSize, selectedColor, unselectedColor (the
 * line under all tabs), selectedHeight, unSelectedHeight, paddingLeft/Top/Right/Bottom of a tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Sole child of the scroll view; its children are the tab TextViews in page order, so a
	 * child's index is always its page index.
	 */
	private final LinearLayout tabLayout;
	/**
	 * Reused by onDraw for both lines; its colour is switched before each rectangle is drawn.
	 */
	private final Paint paint = new Paint();
	private ViewPager viewPager;
	/**
	 * Outer listener that receives every pager event after the indicator has handled it, since the
	 * pager itself holds only this indicator.
	 */
	private ViewPager.OnPageChangeListener listener;
	private OnTabReselectedListener tabReselectedListener;
	/**
	 * Page last passed to selectTab; when the pager goes idle, the line snaps back under this tab.
	 */
	private int selectedTabIndex;
	/** Page at the left edge of the pager while it scrolls, and how far it is scrolled off. */
	private int scrollPosition;
	/**
	 * Fraction from 0 to 1 reported by onPageScrolled; 0 puts the line exactly under
	 * scrollPosition's tab.
	 */
	private float scrollOffset;
	private int textColor;
	private float textSize;
	private int selectedColor;
	private int unselectedColor;
	/**
	 * Both heights are in pixels and are measured up from the bottom edge of the view.
	 */
	private int selectedHeight;
	private int unSelectedHeight;
	private int tabPaddingLeft;
	private int tabPaddingTop;
	private int tabPaddingRight;
	private int tabPaddingBottom;
	/**
	 * Pending centring runnable, kept so that a newer selection can cancel it; it is set back to
	 * null once it has run.
	 */
	private Runnable tabSelector;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.dimen.default_tab_indicator_textsize, R.color.default_tab_indicator_selected_color,
				R.color.default_tab_indicator_unselected_color);
	}

	/**
	 * Lets the other tab rows take their own defaults for the text size and the two colours.
	 */
	protected TabPageIndicator(Context context, AttributeSet attrs, int textSizeRes, int selectedColorRes,
			int unselectedColorRes) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to at least the view's width, so that weighted tabs spread out
		// when they are narrower than the screen.
		setFillViewport(true);
		// Without this the scroll view may skip onDraw, and neither line would be painted.
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// Resource values are loaded first; each XML attribute then overrides its value only when
		// set, because the resource value is passed in as the fallback.
		Resources res = getResources();
		textColor = res.getColor(R.color.item_black);
		textSize = res.getDimension(textSizeRes);
		selectedColor = res.getColor(selectedColorRes);
		unselectedColor = res.getColor(unselectedColorRes);
		selectedHeight = res.getDimensionPixelSize(R.dimen.default_tab_indicator_selected_height);
		unSelectedHeight = res.getDimensionPixelSize(R.dimen.default_tab_indicator_unselected_height);
		tabPaddingLeft = res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingleft);
		tabPaddingTop = res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingtop);
		tabPaddingRight = res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingright);
		tabPaddingBottom = res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingbottom);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
			textColor = ta.getColor(R.styleable.TabPageIndicator_textColor, textColor);
			textSize = ta.getDimension(R.styleable.TabPageIndicator_textSize, textSize);
			selectedColor = ta.getColor(R.styleable.TabPageIndicator_selectedColor, selectedColor);
			unselectedColor = ta.getColor(R.styleable.TabPageIndicator_unselectedColor, unselectedColor);
			selectedHeight = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_selectedHeight, selectedHeight);
			unSelectedHeight = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_unSelectedHeight, unSelectedHeight);
			tabPaddingLeft = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingLeft, tabPaddingLeft);
			tabPaddingTop = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingTop, tabPaddingTop);
			tabPaddingRight = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingRight, tabPaddingRight);
			tabPaddingBottom = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingBottom, tabPaddingBottom);
			// Hands the TypedArray back to the system, so it must not be read after this line.
			ta.recycle();
		}
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing, so the tabs are not rebuilt.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Detaches from the old pager so that its page events no longer reach this indicator.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		// Replaces any listener the pager already had; use setOnPageChangeListener on the
		// indicator to keep receiving those events.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// setViewPager first selects the pager's current item; setCurrentItem then moves both the
		// pager and the tabs to initialPosition.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Rebuilds the tabs from the pager adapter's page titles.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Every tab is dropped and recreated, so tabs carry no state across calls; a null title
		// becomes an empty tab.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// Reselects the pager's current page so that colours and the line match the new tabs.
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(final int index, CharSequence text) {
		TextView tabView = new TextView(getContext());
		tabView.setText(text);
		tabView.setGravity(Gravity.CENTER);
		tabView.setSingleLine();
		// The size was read with getDimension and is already in pixels; a scaled unit here would
		// scale it a second time.
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tabView.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
		tabView.setFocusable(true);
		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current item is read before the change, so the reselect listener fires only
				// when the tapped index was already open.
				int oldSelected = viewPager.getCurrentItem();
				viewPager.setCurrentItem(index);
				if (oldSelected == index && tabReselectedListener != null) {
					tabReselectedListener.onTabReselected(index, v);
				}
			}
		});
		// Tabs share out any width the row has to spare.
		tabLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void setCurrentItem(int item) {
		// onPageSelected will also call selectTab if the page changes, so selectTab may run twice;
		// it only sets fields and colours.
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void selectTab(int item) {
		selectedTabIndex = item;
		// Resetting the scroll state makes the line jump under the new tab without waiting for the
		// next scroll event.
		scrollPosition = item;
		scrollOffset = 0;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// Marks the tab as selected, which lets any state-based drawables react; the explicit
			// text colour is applied alongside.
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? selectedColor : textColor);
		}
		animateToTab(item);
		invalidate();
	}

	/**
	 * Scrolls the row so the tab stands in the middle, once the tabs are laid out.
	 */
	private void animateToTab(final int position) {
		// Cancels an earlier pending scroll so that only the latest selection moves the row.
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
		tabSelector = new Runnable() {
			@Override
			public void run() {
				View tab = tabLayout.getChildAt(position);
				if (tab != null) {
					// Example: a tab with left edge 600 and width 200 in a 720-wide view gives a
					// target of 600 - 260 = 340, which centres it; negative targets for the first
					// tabs are clamped to 0 by the scroll view.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				tabSelector = null;
			}
		};
		// Posting defers the work until after any pending layout; straight after a rebuild, the
		// tabs' left edge and width would still be 0.
		post(tabSelector);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabLayout.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(unselectedColor);
		// The thin line spans whichever is wider, the tab row or the view, so it covers the whole
		// scrolled content.
		canvas.drawRect(0, height - unSelectedHeight, Math.max(tabLayout.getWidth(), getWidth()), height, paint);
		// Math.min keeps the index within range if scrollPosition points past the last tab, for
		// example after the adapter shrinks.
		View tab = tabLayout.getChildAt(Math.min(scrollPosition, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between two pages the line slides from one tab to the next.
		if (scrollOffset > 0 && scrollPosition < count - 1) {
			View next = tabLayout.getChildAt(scrollPosition + 1);
			// Example: tab 0 spans 0..200, tab 1 spans 200..360, and the offset is 0.5, so left =
			// 0 + 200 × 0.5 = 100 and right = 200 + 160 × 0.5 = 280.
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		paint.setColor(selectedColor);
		canvas.drawRect(left, height - selectedHeight, right, height, paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only the fields change here; invalidate makes onDraw move the line on the next frame.
		scrollPosition = position;
		scrollOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// When the pager comes to rest, any offset left over from the last scroll callback is
			// cleared and the line settles under the selected tab.
			scrollPosition = selectedTabIndex;
			scrollOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Holds a single outer listener: a new one replaces the old, and null stops forwarding.
		this.listener = listener;
	}

	/**
	 * Called from the tab's click handler on the UI thread, after the pager has been asked to show
	 * that page.
	 */
	public interface OnTabReselectedListener {
		/**
		 * The tab of the page already shown was tapped again.
		 *
		 * @param tabView the tab's TextView
		 */
		void onTabReselected(int position, View tabView);
	}
}
