/*
 * Horizontally scrolling strip of text tabs, one per string, tied to a ViewPager. setViewPager
 * builds the tabs and installs an internal pager listener. On each scroll, that listener records
 * the page and the swipe fraction, scrolls the strip to keep the tab in view, and asks for a
 * redraw. onDraw then paints a bar under the current tab and slides it toward the next one by that
 * fraction. When a page is selected the tabs are recoloured, and every pager callback is also
 * passed to an optional OnViewPagerChanged.
 */
package com.pelrira.toomao.custom_widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;

import java.util.List;

public class PagerslidingTabstrip extends HorizontalScrollView {

	ViewPager pager = null;
	/**
	 * Page index from the latest scroll callback; onDraw and scrollToChild both read it.
	 */
	int currPosition = 0;
	/**
	 * Fraction, from 0 up to 1, of the way from currPosition to the next page.
	 */
	float offsetPer = 0;
	LinearLayout tabsContainer = null;
	int    tabTextSize = 0;
	int    indicatorColor = 0;
	int    indicatorHeight = 0;
	Context mContext = null;
	/**
	 * Holds dp until init converts it to pixels; at density 2.0, 52 becomes 104 px.
	 */
	int scrollOffset = 52;
	/**
	 * Last x passed to scrollTo, kept so that repeated scroll callbacks at the same spot do no
	 * work.
	 */
	int lastScrollX = 0;
    int tabCount = 0;
    
    int mPosition = 0;
    
    private OnViewPagerChanged onViewPagerChanged;
	
    public PagerslidingTabstrip(Context context) {
        super(context);
        init(context);
    }

    public PagerslidingTabstrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context){
    	mContext = context;
    	setFillViewport(true);
    	// ViewGroups skip onDraw by default; without this the indicator bar is never painted.
    	setWillNotDraw(false);
    	setHorizontalScrollBarEnabled(false);
    	
    	tabsContainer = new LinearLayout(context);
    	tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    	tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.MATCH_PARENT,
    			FrameLayout.LayoutParams.MATCH_PARENT));
    	addView(tabsContainer);
    	
    	tabTextSize = getResources().getDimensionPixelSize(R.dimen.tab_text_size);
    	indicatorColor =Color.rgb(239, 111, 84);
    	indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height);
    	
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	scrollOffset = (int) TypedValue.applyDimension(
 			   TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
    }
    
    public void setViewPager(ViewPager viewPager, List<String>mDatas) {
		this.pager = viewPager;
		// Replaces any listener already on the pager; other code observes changes through
		// setOnViewPagerChanged instead.
		pager.setOnPageChangeListener(new PagerListener());
		// Clearing first lets a second call rebuild the tabs rather than append to them.
		tabsContainer.removeAllViews();
		this.tabCount = mDatas.size();
		for (int i = 0; i < tabCount; i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setText(mDatas.get(i));
			// Set in pixels, the same way updateSelectTabStyles does, so the size holds once a tab
			// is restyled.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundResource(R.drawable.background_tab);
			tv.setPadding(getResources().getDimensionPixelSize(R.dimen.tab_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.tab_text_padding), 0);
			tv.setFocusable(true);
			// Also adds the tab to the container; tab index i matches page i.
			setTabListener(tv, i);
		}
		// Tab positions are all zero before layout, so the first scroll waits for it. The listener
		// removes itself, using the pre-Jelly Bean method name on older SDKs, so it runs only
		// once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				currPosition = pager.getCurrentItem();
				scrollToChild(currPosition, 0);
			}
		});
	}

   private void setTabListener(TextView tv,final int index){
	   tv.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	});
	   FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
       		FrameLayout.LayoutParams.WRAP_CONTENT,
       		FrameLayout.LayoutParams.MATCH_PARENT);
	   
       tabsContainer.addView(tv, params);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no tabs there is no bar; any failure below, such as currPosition past the last
        // child, is caught and the bar is skipped for that frame.
        if(tabCount==0)return;
        try{
            final int height = getHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // draw indicator line
            paint.setColor(indicatorColor);

            // default: line below current tab
            View currentTab = tabsContainer.getChildAt(currPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            
            // if there is an offset, start interpolating left and right coordinates between current and next tab
            if (offsetPer > 0f && currPosition < tabCount-1) {
                View nextTab = tabsContainer.getChildAt(currPosition + 1);
                final float nextTabLeft = nextTab.getLeft();
                final float nextTabRight = nextTab.getRight();
                lineLeft = (offsetPer * nextTabLeft + (1.0f - offsetPer) * lineLeft);
                lineRight = (offsetPer * nextTabRight + (1.0f - offsetPer) * lineRight);
            }
            // The bar fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);
        }catch(Exception ex){
        }
    }
	
    final void scrollToChild(int position, int offset) {
    	if(tabCount==0)return;
    	try{
	        // Scroll target is the tab's left edge plus the swipe offset. For any spot past the
	        // very start, scrollOffset is subtracted so the tab sits that far in from the left
	        // edge; position 0 with offset 0 scrolls to 0.
	        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
	        if (position > 0 || offset > 0) {
	            newScrollX -= scrollOffset;
	        }
	        if (newScrollX != lastScrollX) {
	            lastScrollX = newScrollX;
	            scrollTo(newScrollX, 0);
	        }
    	}catch(Exception ex){
    	}
    }
    
    public void updateSelectTabStyles(int position) {
    	try{
	        // Every tab is reset to the base size and grey, then only the selected one gets the
	        // indicator's colour.
	        for (int i = 0; i < tabCount; i++) {
	            View v = tabsContainer.getChildAt(i);
	            if (v instanceof TextView) {
	                TextView tab = (TextView) v;
	                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX,tabTextSize);
	                tab.setTextColor(getResources().getColor(R.color.item_lv_gray));
	            }
	        }
	        View currentView = tabsContainer.getChildAt(position);
	        if(currentView instanceof TextView){
	        	TextView current = (TextView)currentView;
	        	current.setTextColor(Color.rgb(239, 111, 84));
	        }
    	}catch(Exception ex){
    	}
    }
	
    public interface OnViewPagerChanged {
    	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    	void onPageSelected(int position);

    	void onPageScrollStateChanged(int state);
    }
    
    class PagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currPosition = position;
			offsetPer = positionOffset;
			
			try{
				// The offset is the swipe fraction times the current tab's width, so the strip
				// scrolls in step with the pages. For example, a 120 px tab at 0.25 gives 30 px.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
		        invalidate();
			}catch(Exception e){
			}
			// Outside listeners get the same callback after the strip has updated.
			if (onViewPagerChanged != null) {
				onViewPagerChanged.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection only restyles the tabs; scrolling and the bar follow onPageScrolled.
			mPosition = position;
			updateSelectTabStyles(position);
			
			if (onViewPagerChanged != null) {
				onViewPagerChanged.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (onViewPagerChanged != null) {
				onViewPagerChanged.onPageScrollStateChanged(state);
			}
		}

	}
    
	/**
	 * May be null, and every forwarding call checks for that.
	 */
	public void setOnViewPagerChanged(OnViewPagerChanged onViewPagerChanged) {
		this.onViewPagerChanged = onViewPagerChanged;
	}
}
