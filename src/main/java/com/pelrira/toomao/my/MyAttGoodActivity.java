/*
 * Shows the user's followed goods as a pull-to-refresh list inside a fragment. Loading starts on
 * view creation, on a pull, on a tap on the placeholder panel or on a GoodsRefreshEvent; each path
 * checks connectivity, records startTime and runs LoadAttGoodRunnable through
 * ThreadUtils.newThread. The runnable fetches and parses the list, then reports to the handler
 * with code 0 (items), 888 (empty) or 999 (failure). The handler then switches between the
 * loading, placeholder and list views, keeping the loading state for at least 800 ms after
 * startTime. Tapping a row opens the goods detail screen with an image transition.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllAttGood;
import com.pelrira.toomao.classes.AttGood;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyAttGoodActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		OnClickListener {

	/**
	 * Root view inflated in onCreateView; initView finds every child through it, so it must be set
	 * before initView runs.
	 */
	View v = null;

	private SimpleDateFormat mDateFormat = null;
	
	/**Activity的上下文*/
	Activity activity = null;

	/**
	 * startTime is set when each load starts and endTime when the handler receives the result;
	 * their difference decides how long to delay hiding the loading and refresh indicators.
	 */
	long startTime, endTime;

	/**首次无数据时不提示“没有更多数据”**/
	private boolean flag = true;

	SwipeRefreshLayout id_diss_swipe;

	ListView mListView;

	RelativeLayout id_nonet_loading;

	LinearLayout id_nonet_nonet;

	Myadapter adapter;

	private Gson gson;

	/**
	 * Shared with the load runnable, which creates a fresh Message on each run before sending it.
	 */
	private Message msg;

	/**
	 * Scratch reference reused by getView for the row being bound; the click listener reads its
	 * item back from the view tag, not from this field.
	 */
	private AttGood attGood;

	/**
	 * Written by the load runnable before any 0 or 888 message is sent; hideContent reads it when
	 * handling 888.
	 */
	private AllAttGood allAttGood;

	private ImageView id_nonet_nodataiv;

	private TextView id_nonet_reload;

	/**
	 * Backing list for Myadapter, replaced on each code-0 message; the adapter is created only
	 * after this has been assigned.
	 */
	List<AttGood> attGoods;

	private SharedPreferencesHelper sp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_disseminate, container, false);
		initView();
		setClick();
		return v;
	}

	private void initView() {
		// Paired with the unregister in onDestroyView, so each recreation of the view registers
		// again.
		EventBus.getDefault().register(this);
		sp = MyApplication.getApplicationInstance().sp;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		id_diss_swipe = (SwipeRefreshLayout) v.findViewById(R.id.id_diss_swipe);
		mListView = (ListView) v.findViewById(R.id.id_diss_lv);
		// activity is already set here because the fragment lifecycle calls onAttach before
		// onCreateView.
		LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(activity, R.anim.zoom_in));
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(controller);
		mListView.startLayoutAnimation();
		id_nonet_nonet = (LinearLayout) v.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) v.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) v.findViewById(R.id.id_nonet_reload);
		id_nonet_nodataiv = (ImageView) v.findViewById(R.id.id_nonet_nodataiv);
		// Online: show the loading panel and fetch. Offline: hide the list and show the
		// placeholder with the no-network image, without starting any request.
		if (NetUtils.isHttpConnected(activity)) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAttGoodRunnable());
		}else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接",R.drawable.icon_no_net);
		}

	}

	private void setClick() {
		id_diss_swipe.setOnRefreshListener(this);
		id_nonet_nonet.setOnClickListener(this);
	}


	/**
	 * 下拉刷新监听
	 */
	public void onRefresh() {
		// Unlike initView, this keeps the current list visible and relies on the swipe spinner;
		// offline the spinner is stopped here because no handler message will arrive to stop it.
		if (NetUtils.isHttpConnected(activity)) {
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadAttGoodRunnable());
		} else {
			Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_diss_swipe.setRefreshing(false);
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The placeholder panel acts as a retry button; hideContent makes it unclickable in the
		// empty state, and the 999 case makes it clickable again.
		case R.id.id_nonet_nonet:
			if (NetUtils.isHttpConnected(activity)) {
				showLoaddingLayout();

				ThreadUtils.newThread(new LoadAttGoodRunnable());

			} else {
				ToastUtils.showToast(activity, "请检查网络连接");
				break;
			}
		default:
			if (false && Common.getInstance().isNotFastClick()) {
				startActivity((Intent) null);
				activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
			break;

		}
	}
	
	/** * 显示正在加载的UI */
	private void showLoaddingLayout() {
		// Posted through the handler so the visibility change runs on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 隐藏内容,是否要隐藏要包括异常处理 隐藏listview，显示无内容或者无网络UI
	 */
	final void hideContent() {
	 // Switches to the empty-state placeholder only when there are no results and either the
	 // loading panel is still showing or the placeholder is hidden.
	 if(allAttGood.getResults().size() <= 0){
		if(id_nonet_loading.getVisibility()==View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE){
		id_nonet_nonet.setVisibility(View.VISIBLE);
		id_nonet_loading.setVisibility(View.GONE);
		id_diss_swipe.setVisibility(View.GONE);
		noDataView("您没有关注任何商品",R.drawable.icon_att_goods);
		id_nonet_nonet.setClickable(false);
		}
	  }
		// The first call only clears flag, so the initial empty load stays silent; each later
		// empty result, such as one from a pull to refresh, shows the no-more-data toast.
		if (flag) {
			flag = flag ? false : true;
		} else {
			Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 无数据的时候
	 * @param txt
	 * @param picideId
	 */
	final void noDataView(String txt,int picideId){
		id_nonet_nodataiv.setImageResource(picideId);
		id_nonet_reload.setText(txt);
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread constructing the
	 * fragment; all view updates from background loads pass through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/** 请求数据出错 */
			case 999:
				// Same visibility guard as hideContent, but shows the server-error placeholder and
				// leaves it clickable for a retry.
				if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("无法连接服务器",R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(activity, "无法连接服务器,请稍候尝试重新连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 设置适配器
				attGoods = (List<AttGood>) msg.obj;

				// Reusing the adapter keeps the list's scroll state; notifyDataSetChanged makes it
				// read the new attGoods.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new Myadapter();
					mListView.setAdapter(adapter);
				}
				endTime = System.currentTimeMillis();

				// Keeps the loading panel up for at least 800 ms after startTime. A response after
				// 300 ms hides it 500 ms later, while one after 1200 ms hides it at once. The
				// delayed task re-checks visibility so it skips the switch if the panel is already
				// hidden.
				if ((endTime - startTime) > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_diss_swipe.setVisibility(View.VISIBLE);
					}

				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_diss_swipe.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				break;
			
			// Empty result: stop the spinner and show the empty state, with the same 800 ms
			// minimum.
			case 888:
				endTime = System.currentTimeMillis();
				if ((endTime - startTime) > 800) {
					id_diss_swipe.setRefreshing(false);
					hideContent();
					break;
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_diss_swipe.setRefreshing(false);
							hideContent();
						}
					}, 800 - (endTime - startTime));
				}
				break;
			}
			// Runs after every message, including 999, so the pull-to-refresh spinner stops no
			// earlier than 800 ms after startTime.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_diss_swipe.setRefreshing(false);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_diss_swipe.setRefreshing(false);
					}
				}, 800 - (endTime - startTime));
			}
		};
	};


	/**
	 * Binds attGoods to lv_item_info rows, keeping the ViewHolder as the view's plain tag.
	 */
	class Myadapter extends BaseAdapter {

		public int getCount() {
			return attGoods.size();
		}

		public Object getItem(int position) {
			return attGoods.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup arg2) {

			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.lv_item_info, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.id_infolv_title);
				holder.price = (TextView) view.findViewById(R.id.id_infolv_price);
				holder.oldPrice = (TextView) view.findViewById(R.id.id_info_oldprice);
				holder.id_infolv_iv = (ImageView) view.findViewById(R.id.id_infolv_iv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			attGood = attGoods.get(position);
			MyApplication.getApplicationInstance().displayRoundImg(attGood.getImage(), holder.id_infolv_iv);
			holder.title.setText(attGood.getName());
			holder.price.setText("￥" + Common.getInstance().parsePrice(attGood.getPrice()));
			// The original price is shown only when it is non-null and non-empty; visibility is
			// set on every bind because row views are recycled.
			if (attGood.getOriginal() != null && !attGood.getOriginal().equals("")) {
				holder.oldPrice.setVisibility(View.VISIBLE);
				holder.oldPrice.setText("￥" + Common.getInstance().parsePrice(attGood.getOriginal()));
			} else {
				holder.oldPrice.setVisibility(View.GONE);
			}

			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Storing the item under tag_first lets the click listener find the good currently
			// bound to this recycled view.
			view.setTag(R.id.tag_first, attGood);
			
			view.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (Common.getInstance().isNotFastClick()) {
						AttGood good = (AttGood) v.getTag(R.id.tag_first);
						 ImageView ivItem = (ImageView) v.findViewById(R.id.id_infolv_iv);
						// The detail screen gets the good's id and image URL, and the row image is
						// the transition source.
						Intent intent = new Intent(activity, ActivityGoodsInfo.class);
						intent.putExtra("goodId", good.getId());
						intent.putExtra("imgUrl", good.getImage());
						ActivityTransitionLauncher.with(activity)
								.from(ivItem)
								.launch(intent);
					}
				}
			});

			return view;
		}

		class ViewHolder {

			TextView title;

			TextView price;

			TextView oldPrice;

			ImageView id_infolv_iv;

		}
	}

	class LoadAttGoodRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Network access and parsing happen here; results reach the views only through
				// handler messages.
				RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/favProducts");
				msg = new Message();
				// Any code other than 200, and any thrown exception, is reported as 999.
				if (result.getCode() == 200) {
					gson = new Gson();
					allAttGood = gson.fromJson(result.getBody(), AllAttGood.class);

					// A non-empty list is sent as code 0 with the list as msg.obj, and an empty
					// one as 888 with no payload.
					if (allAttGood.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allAttGood.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999); // 请求出错
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}

	}

	/**
	 * 当商品数据有改变之后，自动更新该数据
	 * @param goodsRefreshEvent
	 */
	public void onEventMainThread(GoodsRefreshEvent goodsRefreshEvent){
		// Repeats initView's connectivity check and reload, so the list reflects goods changed
		// elsewhere; the handler's 800 ms minimum still applies.
		if (NetUtils.isHttpConnected(activity)) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAttGoodRunnable());
		}else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接",R.drawable.icon_no_net);
		}

	}

}
