/*
 * Serves a JazzyViewPager from a fixed list of page views. Every page except the first and last is
 * filled from ThemeInfoBody entries, offset by one. A filled page gets its image, title and note,
 * a row of page dots, and a tap area that opens ActivityGoodsInfo for the single goodId.
 * instantiateItem registers each view with the pager through setObjectForPosition, and destroyItem
 * later looks the view up by the same position to remove it. isViewFromObject accounts for pages
 * wrapped in an OutlineContainer.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.ThemeInfoBody;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.JazzyViewPager;
import com.pelrira.toomao.custom_widget.OutlineContainer;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.tools.ConvertUtils;

import java.util.List;

public class MyThemeAdapter extends PagerAdapter{

	private  List<View> mListViews;
	Activity context;
	private LinearLayout.LayoutParams alphaParams;
	/**
	 * These child-view fields are overwritten by initView for each page, so they only refer to the
	 * page instantiated most recently.
	 */
	private ImageView id_theme2_topbg; 
	private TextView id_theme2_titletv;
	private TextView id_theme2_descontent;
	private LinearLayout id_theme2_goll;
	private LinearLayout id_theme2_botadditem;
	
	private LinearLayout.LayoutParams layoutParams;
	private ImageView itemImg;
	private  JazzyViewPager mViewPager;
	private View curView;
	private ThemeInfoBody infoBody;
	private List<ThemeInfoBody> body;
	/**
	 * The same goods id is used by every page's tap area.
	 */
	String goodId;
	public MyThemeAdapter(Activity context, List<View> mListViews,LinearLayout.LayoutParams alphaParams,List<ThemeInfoBody> body,String goodId,JazzyViewPager mViewPager) {
		this.mListViews = mListViews;
		this.context = context;
		this.alphaParams = alphaParams;
		this.body = body;
		this.goodId = goodId;
		this.mViewPager = mViewPager;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		// Removes the view the pager recorded for this position; the object argument is not used.
		arg0.removeView(mViewPager.findViewFromObject(arg1));
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int position) {
		curView = mListViews.get(position);
		// the first and last pages are placeholders and carry no theme data
		if(position>0&&position<mListViews.size()-1){
			// initView must run first because initData writes into the fields it sets.
			initView(curView);
			initData(position);
		}	
		arg0.addView(curView, 0);
		// Records the view under its position, which is what destroyItem relies on to find it
		// later.
		mViewPager.setObjectForPosition(curView, position);
		return curView;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// When a page is wrapped in an OutlineContainer, the container's first child is the object
		// returned by instantiateItem.
		if (arg0 instanceof OutlineContainer) {
            return ((OutlineContainer) arg0).getChildAt(0) == arg1;
        } else {
            return arg0 == arg1;
        }
	}

	private void initView(View view){
		id_theme2_topbg = (ImageView) view.findViewById(R.id.id_theme2_topbg);
		id_theme2_titletv = (TextView) view.findViewById(R.id.id_theme2_titletv);
		id_theme2_descontent = (TextView) view.findViewById(R.id.id_theme2_descontent);
		id_theme2_goll = (LinearLayout) view.findViewById(R.id.id_theme2_goll);
		id_theme2_botadditem = (LinearLayout) view.findViewById(R.id.id_theme2_botadditem);
	}
	
	
	private void initData(int position){
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(ConvertUtils.dip2px(context, 3), 0, ConvertUtils.dip2px(context, 3), 0);
		// Page 1 maps to body index 0 because of the leading placeholder page, so body needs at
		// least mListViews.size() - 2 entries.
		infoBody = body.get(position-1);
		MyApplication.getApplicationInstance().displayImg(infoBody.getImage(), id_theme2_topbg);
		id_theme2_titletv.setText(infoBody.getTitle());
		id_theme2_descontent.setText(infoBody.getNote());
		id_theme2_botadditem.removeAllViews();
		// Draws one dot per page, including both placeholders, and blacks out the dot at this
		// page's own index; with 3 bodies it draws 5 dots, and page 2 blacks out dot 2.
		for(int i=0;i< body.size()+2 ;i++){
			itemImg = new ImageView(context);
			itemImg.setLayoutParams(layoutParams);
			if(i==position){
				itemImg.setImageResource(R.drawable.icon_dianblack);
			}else{
				itemImg.setImageResource(R.drawable.icon_diangrey);
			}	
			id_theme2_botadditem.addView(itemImg);	
		}
		
		id_theme2_goll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent carries goodId whichever page is tapped; it starts only if
				// Common.isNotFastClick allows it.
				Intent intent = new Intent(context, ActivityGoodsInfo.class);
				intent.putExtra("goodId", goodId);
				if (Common.getInstance().isNotFastClick()){
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		
	}
}
