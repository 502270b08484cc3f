/*
 * Shows one list of a shop's goods, either on-shelf or off-shelf depending on the "isSailling"
 * argument, fetched from a REST endpoint in pages of max items. Background runnables fetch and
 * parse the JSON with Gson, then post numbered messages to a Handler that changes listData, the
 * adapter and the loading, empty and no-network layouts on the main thread. offset counts the
 * items fetched so far, so load-more asks for the next page. Off-shelf lists offer long-press
 * deletion, and RefreshShopListEvent messages from the event bus patch or reload the list. Setup
 * in onActivityCreated relies on the views found in onCreateView.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.MyShopBaobeiAdapter;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.classes.ShopBaobeiList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RefreshShopListEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MyShopGoodFragment extends Fragment{
	View rootView = null;
	Activity activity = null;
	ListView listV = null;
	/**
	 * True shows on-shelf goods; read from the arguments, it picks the endpoint, the empty-list
	 * text and whether delete is offered.
	 */
	boolean isSailling = false;

	/**
	 * Backing list handed to the adapter; it is changed in the handler and in refreshShopList,
	 * both of which run on the main thread.
	 */
	ArrayList<ShopBaobei> listData = null;
	MyShopBaobeiAdapter adapter = null;
	Dialog dialog = null;
	Handler handler = null;
	/**
	 * Row index written by the delete thread just before it sends message 0, which then removes
	 * that row.
	 */
	int delPos = 0;

	ProgressDialog progressDialog = null;

	RefreshSwipyLayout refreshSwipyLayout = null;

	/**
	 * Number of items fetched so far: after a first page of 10 it is 10, so load-more asks for
	 * offset=10, and 4 more rows make it 14.
	 */
	int offset = 0;
	int max = 10;

	Gson gson = null;

	RelativeLayout noNetLayout = null;
	RelativeLayout noDataLayout = null;
	View loadingLayout = null;

	ImageView noDataIcon = null;
	TextView noDataText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.shop_goods_fragment, container, false);

		refreshSwipyLayout = (RefreshSwipyLayout) rootView.findViewById(R.id.swipe_container);
		listV = (ListView) rootView.findViewById(R.id.sailling_list);

		noNetLayout = (RelativeLayout) rootView.findViewById(R.id.no_net_layout);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		noDataIcon = (ImageView)rootView.findViewById(R.id.no_data_icon);
		noDataText = (TextView)rootView.findViewById(R.id.no_data_text);
		// Stays visible until the first result message hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		
		// Paired with the unregister in onDestroyView, so events stop reaching this fragment once
		// its view is gone.
		EventBus.getDefault().register(this);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Without arguments nothing else is set up: handler, gson and listData stay null and no
		// load starts.
		if(bundle != null) {
			isSailling = bundle.getBoolean("isSailling");
			gson = new Gson();

			noDataIcon.setImageResource(R.drawable.icon_nonet_search);
			if(isSailling) {
				noDataText.setText("您还没有上架商品");
			} else {
				noDataText.setText("您还没有下架商品");
			}

			// what: 0 deleted, 1 list loaded, 2 list empty, 3 load failed,
			// 4 delete failed, 5 more loaded, 6 refresh finished, 7 load more failed
			handler = new Handler() {
				// The Handler is created here on the main thread, so handleMessage runs there and
				// the runnables touch views only through it.
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						// Message 1 replaces every row; it comes from the first load and from
						// pull-to-refresh, and a new adapter is built each time.
						listData.clear();
						listData.addAll((ArrayList<ShopBaobei>) msg.obj);
						adapter = new MyShopBaobeiAdapter(activity, listData, isSailling);
						listV.setAdapter(adapter);
						loadingLayout.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						refreshSwipyLayout.onRefreshComplete();
					} else if(msg.what == 2) {
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else if(msg.what == 3) {
						loadingLayout.setVisibility(View.GONE);
						showNoNetLayout();
					} else if(msg.what == 0) {
						ToastUtils.showToast(activity, "删除成功");
						// delPos was set by the delete thread before this message was sent.
						listData.remove(delPos);
						dialog.dismiss();
						adapter.refreshData(listData);
					} else if(msg.what == 4) {
						ToastUtils.showToast(activity, "删除失败");
					} else if(msg.what == 5) {
						refreshSwipyLayout.onRefreshComplete();
						// Message 5 appends the next page to the rows already shown.
						listData.addAll((ArrayList<ShopBaobei>) msg.obj);
						adapter.refreshData(listData);
					} else if(msg.what == 6) {
						refreshSwipyLayout.onRefreshComplete();
					} else if(msg.what == 7) {
						refreshSwipyLayout.onRefreshComplete();
						ToastUtils.showToast(activity, "数据加载失败");
					}

					// Runs for every message, so each delete outcome except status 400 closes the
					// progress dialog here.
					if(progressDialog != null)
						progressDialog.dismiss();
				}
			};

			refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {
				@Override
				public void onLoad() {
					// Without a connection no thread starts and the spinner stops at once.
					if(!NetUtils.isHttpConnected(activity)) {
						ToastUtils.showToast(activity, "请检查网络连接");
						refreshSwipyLayout.onRefreshComplete();
					} else {
						ThreadUtils.newThread(new LoadMoreDataRunnable());
					}
				}
			});
			refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(!NetUtils.isHttpConnected(activity)) {
						ToastUtils.showToast(activity, "请检查网络连接");
						refreshSwipyLayout.onRefreshComplete();
					} else {
						ThreadUtils.newThread(new RefreshDataRunnable());
					}
				}
			});

			progressDialog = new ProgressDialog(activity);
			listData = new ArrayList<ShopBaobei>();
			// Long-press delete is offered only on the off-shelf list.
			if(!isSailling) {
				listV.setFocusable(true);

				listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("您确定刪除\"" + listData.get(position).getName() + "\"吗？");

						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								MyShopGoodFragment.this.dialog.dismiss();
							}
						});

						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog.setMessage("正在删除" + listData.get(position).getName() + "，请稍候...");
								progressDialog.show();
								// The id is read now on the main thread; position is kept for
								// delPos.
								final Object productId = listData.get(position).getId();

								ThreadUtils.newThread(new Runnable() {

									@Override
									public void run() {
										// The id was read on the main thread from the row chosen
										// at the time of the click.
										String url = MessageFormat.format("https://api.shop.example/1.1/products/{0}", productId);
										RestResult result = HttpDownloader.Instance().httpClientDelete(url, activity);
										// Any 2xx status counts as success, e.g. 204 gives "204",
										// which starts with "2".
										if((result.getCode() + "").startsWith("2")) {
											delPos = position;
											handler.sendEmptyMessage(0);
										} else if(result.getCode() == 400) {
											activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if(progressDialog != null)
														progressDialog.dismiss();
												}
											});
										} else {
											handler.sendEmptyMessage(4);
										}
									}
								});
							}
						});

						dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						// Returning true consumes the long press.
						return true;
					}
				});
			}
			ThreadUtils.newThread(new LoadDataRunnable());
		}
	}

	/**
	 * Tapping the no-network layout shows the loader and starts a full reload from offset 0.
	 */
	final void showNoNetLayout() {
		noNetLayout.setVisibility(View.VISIBLE);
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				ThreadUtils.newThread(new LoadDataRunnable());
			}
		});
	}

	/**
	 * type and id come from the event; for "up" the on-shelf list reloads while the other drops
	 * the row with that id, "down" does the reverse, "add" reloads, and the two edit types replace
	 * the matching row with Common's current item.
	 */
	private void refreshShopList(String type, String id) {
		try {
			if(type.equals("up")) {
				if(isSailling) {
					ThreadUtils.newThread(new RefreshDataRunnable());
				} else {
					for(int i = 0; i < listData.size(); i ++) {
						if(listData.get(i).getId().equals(id)) {
							listData.remove(i);
							break;
						}
					}
					adapter.refreshData(listData);
					// Removing the last row shows the empty layout.
					if(listData.size() <= 0)
						noDataLayout.setVisibility(View.VISIBLE);
				}
			} else if(type.equals("down")) {
				if(isSailling) {
					for(int i = 0; i < listData.size(); i ++) {
						if(listData.get(i).getId().equals(id)) {
							listData.remove(i);
							break;
						}
					}
					adapter.refreshData(listData);
					if(listData.size() <= 0)
						noDataLayout.setVisibility(View.VISIBLE);
				} else {
					ThreadUtils.newThread(new RefreshDataRunnable());
				}
			} else if(type.equals("add")) {
				ThreadUtils.newThread(new RefreshDataRunnable());
			} else if(type.equals("sailing_edit")) {
				if(isSailling) {
					for(int i = 0; i < listData.size(); i ++) {
						// Rows are matched by id; the first match is replaced and the loop stops.
						if(listData.get(i).getId().equals(Common.getInstance().getBaobei().getId())) {
							listData.set(i, Common.getInstance().getBaobei());
							break;
						}
					}
					adapter.refreshData(listData);
				}
			} else if(type.equals("down_edit")) {
				if(!isSailling) {
					for(int i = 0; i < listData.size(); i ++) {
						if(listData.get(i).getId().equals(Common.getInstance().getBaobei().getId())) {
							listData.set(i, Common.getInstance().getBaobei());
							break;
						}
					}
					adapter.refreshData(listData);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// event message is "id,type"
	public void onEventMainThread(RefreshShopListEvent event) {
		try {
			refreshShopList(event.getMsg().split(",")[1], event.getMsg().split(",")[0]);
		} catch(Exception e) {
			
		}
	}

	class RefreshDataRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Refresh always asks for the first page; offset is reset only once the server
				// answers 200.
				String url = isSailling?"https://api.shop.example/1.1/products/onshelf?offset=0&max=" + max:"https://api.shop.example/1.1/products/offshelf?offset=0&max=" + max;
				RestResult result = HttpDownloader.Instance().httpGet(url);

				if(result.getCode() == 200) {
					offset = 0;
					ShopBaobeiList baobeis = gson.fromJson(result.getBody(), ShopBaobeiList.class);

					// An empty or failed refresh sends 6, which only stops the spinner and keeps
					// the rows already shown.
					if(baobeis == null || baobeis.getResults() == null || baobeis.getResults().size() <= 0) {
						handler.sendEmptyMessage(6);
					} else {
						// With offset just reset to 0, it becomes the size of the first page.
						offset += baobeis.getResults().size();

						Message message = new Message();
						message.what = 1;
						message.obj = baobeis.getResults();
						handler.sendMessage(message);
					}
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch(Exception e) {
				handler.sendEmptyMessage(6);
			}
		}
	}

	class LoadMoreDataRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Asks for the page starting after the rows already fetched.
				String url = isSailling?"https://api.shop.example/1.1/products/onshelf?offset=" + offset + "&max=" + max:"https://api.shop.example/1.1/products/offshelf?offset=" + offset + "&max=" + max;
				RestResult result = HttpDownloader.Instance().httpGet(url);

				if(result.getCode() == 200) {
					ShopBaobeiList baobeis = gson.fromJson(result.getBody(), ShopBaobeiList.class);
					if(baobeis == null || baobeis.getResults() == null || baobeis.getResults().size() <= 0) {
						handler.sendEmptyMessage(6);
					} else {
						// E.g. offset 10 plus a page of 4 becomes 14 for the next request.
						offset += baobeis.getResults().size();

						Message message = new Message();

						message.what = 5;
						message.obj = baobeis.getResults();
						handler.sendMessage(message);
					}
				} else {
					// A non-200 answer sends 7, which shows a toast; an empty page sends 6, which
					// only stops the spinner.
					handler.sendEmptyMessage(7);
				}
			} catch(Exception e) {

			}
		}
	}


	class LoadDataRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Reset before the request so the next load-more starts right after this first
				// page.
				offset = 0;
				String url = isSailling?"https://api.shop.example/1.1/products/onshelf?offset=0&max=" + max:"https://api.shop.example/1.1/products/offshelf?offset=0&max=" + max;
				RestResult result = HttpDownloader.Instance().httpGet(url);

				if(result.getCode() == 200) {
					ShopBaobeiList baobeis = gson.fromJson(result.getBody(), ShopBaobeiList.class);

					// An empty first page shows the empty layout; a non-200 answer or any
					// exception sends 3, which shows the no-network layout with its retry tap.
					if(baobeis == null || baobeis.getResults() == null || baobeis.getResults().size() <= 0) {
						handler.sendEmptyMessage(2);
					} else {
						offset += baobeis.getResults().size();

						Message message = new Message();
						message.what = 1;
						message.obj = baobeis.getResults();
						handler.sendMessage(message);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch(Exception e) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Returns the same list object the fragment and its adapter use.
	 */
	public ArrayList<ShopBaobei> getListData() {
		return listData;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page tracking for analytics; paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MyShopGoodFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MyShopGoodFragment");
	}
}
