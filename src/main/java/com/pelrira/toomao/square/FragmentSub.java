/*
 * Shows a three-column grid of sub-categories, passed in as a parcelable list under the "cateSubs"
 * argument, and opens ActivityGoodsType for the tapped entry. onActivityCreated reads the list and
 * then builds the grid, its inner adapter and the click listener. The adapter reads the same list
 * field, so the list must be set before the grid asks for rows. The activity stored in onAttach is
 * the context for the font, inflation and intents. Page start and end are reported to
 * MobclickAgent on resume and pause.
 */
package com.pelrira.toomao.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.CateSub;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.ConvertUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FragmentSub extends Fragment implements AdapterView.OnItemClickListener {
	private View parentView;
	private GridView id_sub_pullgrid;
	private CateSub cateSub;
	private List<CateSub> cateSubs;
	private Activity activity;
	private SubAdapter adapter;
	private Typeface typeFace;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_sub, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments the grid gets no adapter or click listener and stays empty.
		if (bundle != null) {
			cateSubs = bundle.getParcelableArrayList("cateSubs");
			initView();
			setClick();
		}
	}


	// 初始化控件
	private void initView() {
		// The font is loaded once here and shared by every title cell the adapter inflates.
		typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/fzlt.ttf");
		id_sub_pullgrid = (GridView) parentView.findViewById(R.id.id_sub_pullgrid);
        adapter = new SubAdapter();
		id_sub_pullgrid.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
		id_sub_pullgrid.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
		id_sub_pullgrid.setNumColumns(3); 
		id_sub_pullgrid.setAdapter(adapter);
	}
	
	private void setClick() {
		id_sub_pullgrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("rawtypes")
		HashMap<String, Map> mapd = new HashMap<String, Map>();
		Intent goodsTypeIntent = new Intent(getContext(),ActivityGoodsType.class);
		// The position indexes cateSubs directly, matching getItemId, which returns the position
		// itself.
		goodsTypeIntent.putExtra("code", cateSubs.get(position).getCode());
		goodsTypeIntent.putExtra("titleName", cateSubs.get(position).getName());
		goodsTypeIntent.putExtra("from", cateSubs.get(position).getCode());
		// The intent is built on every tap, but the activity starts only when Common reports the
		// tap is not too soon after an earlier one. The transition call must follow startActivity
		// to apply to that launch.
		if(Common.getInstance().isNotFastClick()){
			startActivity(goodsTypeIntent);
			getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentSub");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentSub");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be an Activity. getContext returns this field, so it is
		// null until attach.
		this.activity = (Activity) context;
	}

	@Override
	public Activity getContext() {
		return activity;
	}

	class SubAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cateSubs.size();
		}

		@Override
		public Object getItem(int position) {
			return cateSubs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Cells are recycled. A new cell is inflated, and its holder stored as the tag, only
			// when convertView is null. Otherwise the holder is taken back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.gv_item_sub,null);
				holder.id_sub_iv = (ImageView) convertView.findViewById(R.id.id_sub_iv);
				holder.id_sub_title = (TextView) convertView.findViewById(R.id.id_sub_title);
				holder.id_sub_title.setTypeface(typeFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// cateSub is a shared field that is overwritten on each row bind.
			cateSub = cateSubs.get(position);
			holder.id_sub_title.setText(cateSub.getName());
			// If the icon is null or empty the image view is not touched, so a recycled cell keeps
			// whatever image it already shows.
			if(cateSub.getIcon()!=null&&!cateSub.getIcon().equals("")){
				MyApplication.getApplicationInstance().displayRoundImg(cateSub.getIcon(), holder.id_sub_iv);
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView id_sub_iv;
			TextView id_sub_title;
		}
		
	}

}
