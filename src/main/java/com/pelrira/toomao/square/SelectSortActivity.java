/*
 * Shows a two-pane category picker. A background thread fetches the category tree over HTTP,
 * parses it with Gson, caches the raw body in shared preferences and posts the result to the
 * main-thread handler as message 0 (success), 888 (empty) or 999 (failure). The handler swaps the
 * loading panel for the content, keeping the loading panel up for at least 800 ms, and fills the
 * left ListView. On the first success it shows the first category's subcategories in a
 * FragmentSub. Tapping a row moves the highlight and replaces the fragment, and the error panel
 * doubles as a retry button.
 */
package com.pelrira.toomao.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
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
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.classes.AllCategories;
import com.pelrira.toomao.classes.CateSub;
import com.pelrira.toomao.classes.Categories;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSortActivity extends SwipeBackFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView id_title_text, id_nonet_reload;
	private ImageView id_title_back, id_nonet_iv;
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	ListView id_selsort_lv;
	View id_selsort_fenge;
	private AllCategories allCategories;
	private Categories categorie;
	private List<CateSub> cateSubs;
	private FragmentManager fManager;
	SelectAdapter adapter;

	/**
	 * Set only by message 0 from the loader; the adapter, changeFragment and the layout-animation
	 * callback all read it, so they depend on a successful load having happened.
	 */
	ArrayList<Categories> categories;
	private Gson gson;
	private SharedPreferencesHelper sp;
	private Intent passIntent;
	LinearLayout id_sort_content;
	/**
	 * Index of the highlighted row; it starts at 0 to match the fragment shown after the first
	 * load.
	 */
	private int curPosition = 0;
	private Message msg;
	/**
	 * Set in initData when loading begins; the handler compares it with endTime to keep the
	 * loading panel up for a minimum time.
	 */
	long startTime;
	long endTime;
	/**
	 * Makes changeFragment(0) run only on the first successful load, so a later reload keeps the
	 * fragment the user picked.
	 */
	boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sort);
		initView();
		initData();
		setClick();
	}

	private void initView() {
		passIntent = this.getIntent();
		gson = new Gson();
		sp = MyApplication.getApplicationInstance().sp;
		fManager = this.getSupportFragmentManager();

		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_nonet_reload = (TextView) findViewById(R.id.id_nonet_reload);
		id_sort_content = (LinearLayout) findViewById(R.id.id_sort_content);
		id_selsort_lv = (ListView) findViewById(R.id.id_selsort_lv);
		id_selsort_fenge = (View) findViewById(R.id.id_selsort_fenge);
		id_selsort_lv.setVerticalScrollBarEnabled(false);

		// Each list row zooms in with zoom_in_selsort, in list order; when the whole row animation
		// ends, the divider is made visible and scaled in by initAnimation.
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(SelectSortActivity.this,
						R.anim.zoom_in_selsort));
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		id_selsort_lv.setLayoutAnimation(controller);
		id_selsort_lv.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				handler.postDelayed(new Runnable() {
					public void run() {

					}

				}, (categories.size() - 1) * 200);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				id_selsort_fenge.setVisibility(View.VISIBLE);
				initAnimation(id_selsort_fenge);
			}
		});

		id_selsort_lv.startLayoutAnimation();

		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_text.setText("全部分类");
	}

	/**
	 * Without a connection the content is hidden and the retry panel is shown, clickable;
	 * otherwise the loading panel is shown and the timer started before the loader thread runs.
	 */
	private void initData() {
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAllSortRunnable());
		} else {
			Toast.makeText(SelectSortActivity.this, "请检查网络连接",
					Toast.LENGTH_SHORT).show();
			id_sort_content.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}

	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_selsort_lv.setOnItemClickListener(this);
		id_nonet_nonet.setOnClickListener(this);
	}

	/**
	 * Runs on the thread that created the activity, so all UI changes requested by the loader
	 * thread are made here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// keep the loading view visible for at least 800 ms
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_sort_content.setVisibility(View.VISIBLE);
					}
				} else {
					// Example: a result arriving after 300 ms delays the swap by 500 ms; the
					// visibility check inside skips the swap if the loading panel is already
					// hidden.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_sort_content.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				// The adapter is rebuilt and set even while the panel swap is still pending,
				// because the content panel stays hidden until then.
				categories = (ArrayList<Categories>) msg.obj;
				adapter = new SelectAdapter();
				id_selsort_lv.setAdapter(adapter);
				if (isFirst) {
					changeFragment(0);
					isFirst = !isFirst;
				}
				break;
			case 999:
				Toast.makeText(SelectSortActivity.this, "无法连接服务器,请稍候尝试重新连接",
						Toast.LENGTH_SHORT).show();
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				noDataView("无法连接服务器,请稍候尝试重新连接", R.drawable.icon_no_net);
				id_nonet_nonet.setClickable(true);
				break;
			// Empty result: the panel is made unclickable, so tapping it does not start another
			// load.
			case 888:
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				noDataView("很抱歉,请尝试刷新数据", R.drawable.icon_nonet_search);
				id_nonet_nonet.setClickable(false);
				Toast.makeText(SelectSortActivity.this, "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	class LoadAllSortRunnable implements Runnable {

		@Override
		public void run() {
			// A parse or network exception is printed and reported like a non-200 response, so the
			// retry panel is shown.
			try {
				// Only a 200 response with at least one category is cached under shop_all_category
				// and sent as message 0; an empty list sends 888, and any other code sends 999.
				RestResult result = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/categories/tree");
				Message msg = new Message();
				if (result.getCode() == 200) {
					allCategories = gson.fromJson(result.getBody(),
							AllCategories.class);
					if (allCategories.getResults().size() > 0) {
						sp.putValue("shop_all_category", result.getBody());
						msg.what = 0;
						msg.obj = allCategories.getResults();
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

	/**
	 * Reads the activity's categories list directly, so it must be built only after message 0 has
	 * set it.
	 */
	class SelectAdapter extends BaseAdapter {
		class ViewHolder {
			TextView id_selsort_title;
			View id_selsort_right, id_selsort_view;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the view tag; both branches below reset every
			// styled property, so a reused row never keeps an old highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectSortActivity.this)
						.inflate(R.layout.lv_item_selsort, null);
				viewHolder = new ViewHolder();
				viewHolder.id_selsort_title = (TextView) convertView
						.findViewById(R.id.id_selsort_title);
				viewHolder.id_selsort_right = (View) convertView
						.findViewById(R.id.id_selsort_right);
				viewHolder.id_selsort_view = (View) convertView
						.findViewById(R.id.id_selsort_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			categorie = categories.get(position);
			viewHolder.id_selsort_title.setText(categorie.getName());
			// The selected row gets the red title, a white background and the right-hand marker;
			// the other rows get grey text and a grey background with the marker hidden.
			if (curPosition == position) {
				viewHolder.id_selsort_title.setTextColor(Color
						.parseColor("#b41800"));
				viewHolder.id_selsort_view.setBackgroundColor(Color
						.parseColor("#ffffff"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.id_selsort_right.setVisibility(View.VISIBLE);
			} else {
				viewHolder.id_selsort_right.setVisibility(View.GONE);
				viewHolder.id_selsort_title.setTextColor(Color
						.parseColor("#a6a6a6"));
				viewHolder.id_selsort_view.setBackgroundColor(Color
						.parseColor("#b3b3b3"));
				convertView.setBackgroundColor(Color.parseColor("#efefef"));
			}

			return convertView;
		}
	}

	/**
	 * curPosition changes before notifyDataSetChanged so getView repaints with the new highlight;
	 * the list then scrolls the tapped row to the top over 200 ms.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
		SelectAdapter.ViewHolder viewHolder = (SelectAdapter.ViewHolder) v
				.getTag();
		curPosition = position;
		adapter.notifyDataSetChanged();
		id_selsort_lv.smoothScrollToPositionFromTop(position, 0, 200);
		changeFragment(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_title_back:
			SelectSortActivity.this.finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_nonet_nonet:
			// With a connection, the loading panel is posted and a fresh loader thread starts; its
			// result returns through the same handler messages.
			if (!NetUtils.isHttpConnected(SelectSortActivity.this)) {
				ToastUtils.showToast(this, "请检查网络连接");
			} else {
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadAllSortRunnable());
			}
			break;
		default:
			break;
		}
	}

	private void showLoaddingLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds a new FragmentSub whose arguments carry the chosen category's subcategory list under
	 * the key cateSubs and puts it into the id_selsort_change container; commitAllowingStateLoss
	 * lets the commit run even after the activity state is saved, though such a change may then be
	 * lost on restore.
	 */
	public void changeFragment(int position) {
		FragmentTransaction transaction = fManager.beginTransaction();
		FragmentSub fragmentSub = new FragmentSub();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("cateSubs", categories.get(position)
				.getSub());
		fragmentSub.setArguments(bundle);
		transaction.replace(R.id.id_selsort_change, fragmentSub);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Back closes the activity at once instead of popping the fragment back stack, using the same
	 * slide-out as the title back button.
	 */
	@Override
	public void onBackPressed() {
		SelectSortActivity.this.finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Grows the view from zero to full size over 100 ms, with its pivot at the top-left corner
	 * (relative pivot 0, 0).
	 */
	final void initAnimation(View view) {
		animation_scale = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation_scale.setDuration(100);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(animation_scale);
		view.startAnimation(animationset);
	}

	ScaleAnimation animation_scale;

	/**
	 * Sets the icon and message of the shared no-data panel; callers set whether it is clickable
	 * separately.
	 */
	final void noDataView(String title, int ivId) {
		id_nonet_iv.setImageResource(ivId);
		id_nonet_reload.setText(title);
	}
}
