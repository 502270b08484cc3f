/*
 * Shows a shop's activities in a list, with an optional header image taken from the shop's first
 * event, and loads more pages on request. onActivityCreated reads the need, actives and shopInfo
 * arguments and only builds the views when they are present. getMore runs the request on a
 * background thread, and the result comes back through the main-thread handler. The handler
 * appends the page, advances offset and hides the progress bar no earlier than one second after
 * the load started. Once the server returns an empty page, hasData turns true and getMore and
 * setVisible stop doing anything. Event-bus messages adjust praise and comment counts on the
 * matching activity.
 */
package com.pelrira.toomao.newsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.ActiveDetailActivity;
import com.pelrira.toomao.FindDetailActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterShopInfoActive;
import com.pelrira.toomao.classes.AllShopActive;
import com.pelrira.toomao.classes.Event;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.classes.ShopInfoActive;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.HeightListView;
import com.pelrira.toomao.eventbus_event.ZanRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentActive extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Height from the arguments, applied to the background image's layout params.
	 */
	private int needHeight;
	private View parentView;
	private ProgressBar id_shopinfo_pb;
	private ImageView id_active_bgiv;
	private HeightListView id_active_lv;
	private AdapterShopInfoActive adapterShopInfoActive;
	private List<ShopInfoActive> actives;
	private List<ShopInfoActive> activesPlus;
	private ImageView id_shopinfo_actimg;
	private Gson gson;
	private RelativeLayout id_shopinfo_activecontenrl;
	private ShopInfo shopInfo;
	/**
	 * Index of the next activity to request. Each successful page adds its size, so a page of 10
	 * moves it from 3 to 13.
	 */
	private int offset = 3;
	private AllShopActive allShopActive;
	/**
	 * Millisecond timestamps around a load, used to enforce the one-second minimum display of the
	 * progress bar.
	 */
	private float startTime;
	private float endTime;
	/**
	 * Becomes true once a request returns no results, meaning there is nothing more to load.
	 */
	private boolean hasData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_shopinfo_active, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			needHeight = b.getInt("need");
			actives = b.getParcelableArrayList("actives");
			shopInfo = b.getParcelable("shopInfo");
			// initView needs parentView from onCreateView and a non-null shopInfo, so it cannot
			// run before the view exists.
			initView();
			setClick();
		}
	}

	private void initView() {
		gson = new Gson();
		activesPlus = new ArrayList<ShopInfoActive>();
		id_shopinfo_activecontenrl = (RelativeLayout) parentView
				.findViewById(R.id.id_shopinfo_activecontenrl);
		id_shopinfo_pb = (ProgressBar) parentView
				.findViewById(R.id.id_shopinfo_pb);
		id_active_bgiv = (ImageView) parentView.findViewById(R.id.id_active_bgiv);
		id_active_lv = (HeightListView) parentView.findViewById(R.id.id_active_lv);
		id_shopinfo_actimg = (ImageView) parentView
				.findViewById(R.id.id_shopinfo_actimg);
		id_shopinfo_nodata = (TextView) parentView
				.findViewById(R.id.id_shopinfo_nodata);

		// The header image is shown only when the shop has at least one event. Otherwise it is
		// hidden, which also keeps onClick from reaching events.get(0) on an empty list.
		if (shopInfo.getEvents().size() > 0) {
			MyApplication.getApplicationInstance().displayImg(
					shopInfo.getEvents().get(0).getImage(), id_shopinfo_actimg);
		} else {
			id_shopinfo_actimg.setVisibility(View.GONE);
		}
		id_active_lv.setFocusable(false);
		id_active_bgiv.getLayoutParams().height = needHeight;
		adapterShopInfoActive = new AdapterShopInfoActive(getContext(), actives);
		id_active_lv.setAdapter(adapterShopInfoActive);
	}

	/**
	 * A value of 0 hides the progress bar. Any other value shows it and hides the no-data label.
	 * Calls are ignored once hasData is true.
	 */
	public void setVisible(int visible) {
		if (!hasData) {
			if (visible == 0) {
				id_shopinfo_pb.setVisibility(View.GONE);
			} else {
				id_shopinfo_pb.setVisibility(View.VISIBLE);
				id_shopinfo_nodata.setVisibility(View.GONE);
			}
		}
	}

	public int getVisi() {
		return id_shopinfo_pb.getVisibility();
	}

	/**
	 * Returns 0 until the content layout has been measured.
	 */
	public int getContentHeight() {
		return id_shopinfo_activecontenrl.getMeasuredHeight();
	}

	private void setClick() {
		id_shopinfo_actimg.setOnClickListener(this);
		id_active_lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_shopinfo_actimg:
			Intent intent = new Intent(getContext(), ActiveDetailActivity.class);
			Bundle b = new Bundle();
			Event event = shopInfo.getEvents().get(0);
			String url = shopInfo.getEvents().get(0).getUrl();
			String eventid = shopInfo.getEvents().get(0).getId();
			// Opens the detail screen only when both the event URL and the event id are non-empty;
			// otherwise the tap does nothing.
			if (!Common.getInstance().isEmpty(url)
					&& !Common.getInstance().isEmpty(eventid)) {
				b.putString("url", url);
				b.putString("title", "活动详情");
				b.putString("eventid", eventid);
				intent.putExtras(b);
				startActivity(intent);
				// overridePendingTransition is an Activity method, which is why getContext here
				// returns the attached Activity.
				getContext().overridePendingTransition(
						R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent = new Intent(getContext(), FindDetailActivity.class);
		Bundle b = new Bundle();
		// The list position is used directly as an index into actives.
		b.putString("id", actives.get(position).getId());
		intent.putExtras(b);
		startActivity(intent);
		getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,
				R.anim.comm_scale_out);
	}

	public void getMore() {
		if (!hasData) {
			// The start time is recorded even when the network check fails, in which case only a
			// toast is shown.
			startTime = System.currentTimeMillis();
			if (NetUtils.isHttpConnected(getContext())) {
				ThreadUtils.newThread(new LoadActiveRunnable());
			} else {
				ToastUtils.showToast(getContext(), "请检查网络连接");
			}
		}
	}

	class LoadActiveRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String url = "https://api.shop.example/1.1/shops/"
						+ shopInfo.getId() + "/activities?max=10&offset="
						+ offset;
				RestResult ret = HttpDownloader.Instance().httpGet(url);
				Message msg = Message.obtain();
				// A 200 with results sends what=0. A 200 with no results sends 888. Any other
				// status sends 999. Exceptions are printed and also send 999.
				if (ret.getCode() == 200) {
					allShopActive = gson.fromJson(ret.getBody(),
							AllShopActive.class);
					if (allShopActive.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allShopActive.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}

	private void refresh(List<ShopInfoActive> actives) {
		if (adapterShopInfoActive == null) {
			adapterShopInfoActive = new AdapterShopInfoActive(getContext(),
					actives);
			id_active_lv.setAdapter(adapterShopInfoActive);
		} else {
			adapterShopInfoActive.refreshData(actives);
		}
	}

	private TextView id_shopinfo_nodata;
	// Keeps the progress bar visible for at least one second after a load starts
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (activesPlus != null
						|| activesPlus.size() > 0) {
					// Clearing the previous page does not affect actives, because addAll already
					// copied its elements.
					activesPlus.clear();
				}
				activesPlus = (List<ShopInfoActive>) msg.obj;
				// The offset advances only by what actually arrived. For example, offset 13 plus a
				// page of 4 gives 17.
				offset = offset + activesPlus.size();
				actives.addAll(activesPlus);
				endTime = System.currentTimeMillis();
				// If the load took 400 ms, the bar is hidden and the list refreshed after a
				// further 600 ms. The same one-second floor applies to the empty-page case below.
				if (endTime - startTime > 1000) {
					id_shopinfo_pb.setVisibility(View.GONE);
					refresh(actives);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_shopinfo_pb.setVisibility(View.GONE);
							refresh(actives);
						}
					}, (long) (1000 - (endTime - startTime)));
				}
				break;
			case 888:
				endTime = System.currentTimeMillis();
				ToastUtils.showToast(getContext(), "没有更多数据");
				if (endTime - startTime > 1000) {
					id_shopinfo_pb.setVisibility(View.GONE);
					id_shopinfo_nodata.setVisibility(View.VISIBLE);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_shopinfo_pb.setVisibility(View.GONE);
							id_shopinfo_nodata.setVisibility(View.VISIBLE);
						}
					}, (long) (1000 - (endTime - startTime)));
				}
				// Set immediately, even when the UI update is delayed, so a getMore call arriving
				// in the meantime is already ignored.
				hasData = true;
				break;
			case 999:
				// Failures hide the bar at once without the one-second floor and leave hasData
				// false, so a later getMore can retry.
				ToastUtils.showToast(getContext(), "无法连接服务器,请稍候尝试重新连接");
				id_shopinfo_pb.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Expects a message of the form id,action,type, where action is add or minus and type is zan
	 * or pinglun. The first activity with that id is updated. If none matches, the counts stay
	 * empty, parseInt throws, and the catch leaves everything unchanged. A message with fewer than
	 * three parts also lands in the catch.
	 */
	public void onEventMainThread(ZanRefresh event) {
		try {
			String msgActiveId = event.getMsg().split(",")[0];
			String msgActive = event.getMsg().split(",")[1];
			String msgType = event.getMsg().split(",")[2];
			String praiseCount = "";
			String cmtCount = "";
			int mPosition = 0;
			for (int i = 0; i < actives.size(); i++) {
				String id = actives.get(i).getId();
				if (id.equals(msgActiveId)) {
					praiseCount = actives.get(i).getPraiseCount();
					cmtCount = actives.get(i).getCmtCount();
					mPosition = i;
					break;
				}
			}
			if (msgActive.equals("add")) {
				if (msgType.equals("zan")) {
					int n = Integer.parseInt(praiseCount);
					n++;
					actives.get(mPosition).setPraiseCount(n + "");
					actives.get(mPosition).setIsPraised("1");
					adapterShopInfoActive.notifyDataSetChanged();
				} else if (msgType.equals("pinglun")) {
					int n = Integer.parseInt(cmtCount);
					n++;
					actives.get(mPosition).setCmtCount(n + "");
					adapterShopInfoActive.notifyDataSetChanged();
				}
			} else if (msgActive.equals("minus")) {
				if (msgType.equals("zan")) {
					int n = Integer.parseInt(praiseCount);
					n--;
					// Decrements are clamped so a count never goes below 0.
					if (n < 0) {
						n = 0;
					}
					actives.get(mPosition).setPraiseCount(n + "");
					actives.get(mPosition).setIsPraised("0");
					adapterShopInfoActive.notifyDataSetChanged();
				} else if (msgType.equals("pinglun")) {
					int n = Integer.parseInt(cmtCount);
					n--;
					if (n < 0) {
						n = 0;
					}
					actives.get(mPosition).setCmtCount(n + "");
					adapterShopInfoActive.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Activity captured in onAttach and returned by the private getContext. It is null before the
	 * fragment is attached.
	 */
	private Activity context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	private Activity getContext() {
		return context;
	}

}
