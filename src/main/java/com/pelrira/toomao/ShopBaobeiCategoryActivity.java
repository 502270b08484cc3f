/*
 * Shows a grid of system category tags and a grid of user tags for the current shop's category.
 * The user picks a tag or types a new name, the choice is posted as a BaobeiEvent on the EventBus,
 * and the screen finishes. onCreate first renders any JSON cached under the "shop_baobei_category"
 * preference, then always starts LoadDataRunnable on a worker thread to fetch fresh data. Both
 * paths pass results to the main-thread Handler as message codes: 0 for system tags, 1 for user
 * tags, 2 for nothing usable and 3 for no user tags. The adapters are therefore only touched on
 * the UI thread.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.ShopBaobeiCategory;
import com.pelrira.toomao.classes.ShopBaobeiCategoryList;
import com.pelrira.toomao.custom_widget.CustomGridView;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.BaobeiEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShopBaobeiCategoryActivity extends BaseActivity{
	
	Handler handler = null;
	
	CustomGridView categoryGrid = null;
	CustomGridView newGrid = null;
	
	EditText newEdit = null;
	
	ImageView backBt = null;
	
	SharedPreferencesHelper sp = null;
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Cached JSON read in onCreate. It stays null when nothing is cached, and that decides whether
	 * the progress dialog is shown and whether code 2 brings up the suggest layout. The network
	 * fetch never updates this field.
	 */
	String jsonStr = null;
	
	Gson gson = null;
	
	/**
	 * Both adapters are created on the first message for their grid; later messages reuse them
	 * through refreshListData.
	 */
	BaobeiCategoryItemAdapter sysTagAdapter = null;
	BaobeiCategoryItemAdapter userTagAdapter = null;
	
	RelativeLayout suggestLayout = null;
	RelativeLayout userTagLayout = null;
	
	Button confirmBt = null;
	
	TextView textTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_baobei_category);
		
		sp = MyApplication.getApplicationInstance().sp;
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据，请稍候...");
		
		gson = new Gson();
		
		// Created with no Looper argument on the main thread, so handleMessage runs on the UI
		// thread even when messages come from LoadDataRunnable.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ArrayList<ShopBaobeiCategory> arrayList = (ArrayList<ShopBaobeiCategory>) msg.obj;
					if (sysTagAdapter==null) {
						sysTagAdapter = new BaobeiCategoryItemAdapter(ShopBaobeiCategoryActivity.this, arrayList);
						categoryGrid.setAdapter(sysTagAdapter);
					}else {
						sysTagAdapter.refreshListData(arrayList);
					}
					break;
				case 1:
					// The user tag section is made visible only when user tags arrive; code 3
					// hides it again.
					userTagLayout.setVisibility(View.VISIBLE);
					ArrayList<ShopBaobeiCategory> arrayList2 = (ArrayList<ShopBaobeiCategory>) msg.obj;
					if (userTagAdapter==null) {
						userTagAdapter = new BaobeiCategoryItemAdapter(ShopBaobeiCategoryActivity.this, arrayList2);
						newGrid.setAdapter(userTagAdapter);
					}else {
						userTagAdapter.refreshListData(arrayList2);
					}
					break;
				case 2:
					// For sendEmptyMessage(2), arg1 and arg2 are both 0, so the check below is
					// true and the suggest layout appears even if cached tags are on screen.
					int sysTagLen = msg.arg1;
					int userTagLen = msg.arg2;
					if (jsonStr==null||(sysTagLen==0&&userTagLen==0)) {
						showSuggestLayout();
					}
					break;
				// Code 3 falls through to default, which only breaks.
				case 3:
					userTagLayout.setVisibility(View.GONE);
				default:
					break;
				}
				// Every message code dismisses the dialog, so whichever message arrives first ends
				// the spinner.
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		};
		
		initView();
		
		jsonStr = sp.getValue("shop_baobei_category");
		if (jsonStr != null) {
			initData(jsonStr);
		}
		// The dialog is shown only when there is no cache, so cached tags stay visible while the
		// refresh runs.
		if (jsonStr==null) {
			progressDialog.show();
		}
		// The network refresh runs even when cached data was already shown; its messages replace
		// the grid contents.
		ThreadUtils.newThread(new LoadDataRunnable());
		
	}

	private void initView() {
		categoryGrid = (CustomGridView) findViewById(R.id.techan_category_grid);
		newGrid = (CustomGridView) findViewById(R.id.techan_category_new_grid);
		newEdit = (EditText) findViewById(R.id.newCategory);
		backBt = (ImageView) findViewById(R.id.back);
		suggestLayout = (RelativeLayout) findViewById(R.id.suggest_layout);
		userTagLayout = (RelativeLayout) findViewById(R.id.user_tag_layout);
		confirmBt = (Button) findViewById(R.id.confirmBt);
		textTitle = (TextView) findViewById(R.id.techan_title);
		
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		textTitle.setText(DbUtils.getShopAllInfo(this).getCategoryName());
		
		confirmBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = newEdit.getText().toString();
				// An empty name only shows a toast and keeps the screen open.
				if (name.isEmpty()) {
					ToastUtils.showToast(ShopBaobeiCategoryActivity.this, "请填写新分类");
				}else {
					MobclickAgent.onEvent(ShopBaobeiCategoryActivity.this, "add_new_label");
					// The posted entry carries the typed name and a null category.
					ShopBaobeiCategory shopBaobeiCategory = new ShopBaobeiCategory();
					shopBaobeiCategory.setCategory(null);
					shopBaobeiCategory.setName(name);
					EventBus.getDefault().post(new BaobeiEvent(shopBaobeiCategory));
					finish();
				}
			}
		});
		
	}
	
	/**
	 * Parses cached JSON the same way the network path does and re-stores it when it has system
	 * tags. When called from onCreate, this.jsonStr already equals the argument and is non-null,
	 * so code 2 is never sent from here.
	 */
	private void initData(String jsonStr) {
		ShopBaobeiCategoryList shopBaobeiCategoryList = gson.fromJson(jsonStr, ShopBaobeiCategoryList.class);
		if (shopBaobeiCategoryList != null) {
			if (shopBaobeiCategoryList.getSysTags() != null&&shopBaobeiCategoryList.getSysTags().size()>0) {
				sp.putValue("shop_baobei_category", jsonStr);
				Message message = new Message();
				message.what = 0;
				message.obj = shopBaobeiCategoryList.getSysTags();
				handler.sendMessage(message);
			}else {
				if (this.jsonStr==null) {
					handler.sendEmptyMessage(2);
				}
			}
			if (shopBaobeiCategoryList.getUserTags() != null&&shopBaobeiCategoryList.getUserTags().size()>0) {
				Message message = new Message();
				message.what = 1;
				message.obj = shopBaobeiCategoryList.getUserTags();
				handler.sendMessage(message);
			}else {
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * Shown on code 2 as a tap-to-retry area. Each call replaces the click listener. A tap hides
	 * the layout, shows the dialog and starts another LoadDataRunnable.
	 */
	final void showSuggestLayout() {
		suggestLayout.setVisibility(View.VISIBLE);
		suggestLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				suggestLayout.setVisibility(View.GONE);
				progressDialog.show();
				ThreadUtils.newThread(new LoadDataRunnable());
			}
		});
	}
	
	/**
	 * Each cell is a button. Tapping it posts that row's ShopBaobeiCategory and finishes the
	 * activity. Item ids are simply positions.
	 */
	class BaobeiCategoryItemAdapter extends BaseAdapter{
		
		Context context = null;
		ArrayList<ShopBaobeiCategory> listData = null;
		ViewHolder holder = null;
		LayoutInflater inflater = null;
		public BaobeiCategoryItemAdapter(Context context,ArrayList<ShopBaobeiCategory> listData) {
			this.context = context;
			this.listData = listData;
			inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				// A new holder is made only for a newly inflated cell; recycled cells get theirs
				// back from the view tag.
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.category_grid_item, null);
				holder.itemBt = (Button) convertView.findViewById(R.id.category_bt);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemBt.setText(listData.get(position).getName());
			// The listener is rebound on every call because a recycled cell may now show a
			// different position.
			holder.itemBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new BaobeiEvent(listData.get(position)));
					finish();
				}
			});
			return convertView;
		}
		
		/**
		 * Swaps in the new list reference and redraws the grid; the old list is not merged.
		 */
		final void refreshListData(ArrayList<ShopBaobeiCategory> listData) {
			this.listData = listData;
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			Button itemBt = null;
		}
		
	}
	
	class LoadDataRunnable implements Runnable{
		
		@Override
		public void run() {
			try {
				// Queries the server for the tags of the shop's stored category.
				String fullUrl = "https://api.market.example/1.1/categories/select?category=" + DbUtils.getShopAllInfo(ShopBaobeiCategoryActivity.this).getCategory();
				RestResult result = HttpDownloader.Instance().httpGet(fullUrl);
				// Any status other than 200 is treated like an empty result and sends code 2.
				if (result.getCode()==200) {
					String bodyString = result.getBody();
					if (bodyString!=null) {
						ShopBaobeiCategoryList shopBaobeiCategoryList = gson.fromJson(bodyString, ShopBaobeiCategoryList.class);
						if (shopBaobeiCategoryList != null) {
							if (shopBaobeiCategoryList.getSysTags() != null&&shopBaobeiCategoryList.getSysTags().size()>0) {
								// The raw body is cached only when it has at least one system tag,
								// so an empty reply never overwrites a good cache.
								sp.putValue("shop_baobei_category", bodyString);
								Message message = new Message();
								message.what = 0;
								message.obj = shopBaobeiCategoryList.getSysTags();
								handler.sendMessage(message);
							}else {
								Message message = new Message();
								message.what = 2;
								message.arg1 = shopBaobeiCategoryList.getSysTags().size();
								message.arg2 = shopBaobeiCategoryList.getUserTags().size();
								handler.sendMessage(message);
							}
							if (shopBaobeiCategoryList.getUserTags() != null&&shopBaobeiCategoryList.getUserTags().size()>0) {
								Message message = new Message();
								message.what = 1;
								message.obj = shopBaobeiCategoryList.getUserTags();
								handler.sendMessage(message);
							}else {
								handler.sendEmptyMessage(3);
							}
						}else {
							Message message = new Message();
							message.what = 2;
							message.obj = shopBaobeiCategoryList.getSysTags();
							handler.sendMessage(message);
						}
					}
					else {
						handler.sendEmptyMessage(2);
					}
				}else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
}
