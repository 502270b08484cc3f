/*
 * Shows the comment list for one event, whose id comes from the launching Intent, and lets a
 * logged-in user post a new comment. Network calls run on background threads, and every change to
 * listData happens in the Handler built in onCreate, on the UI thread. LoadData fetches the first
 * page and sends message 0. Pull-to-refresh and load-more set the shared dir field to "up" or
 * "down" and run LoadMoreData, which sends message 1. A posted comment reuses message 1 with arg1
 * = 1. idNew and idOld hold the head and tail ids used as paging offsets.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrira.toomao.adapter.CommentAdapter;
import com.pelrira.toomao.classes.Comment;
import com.pelrira.toomao.classes.CommentData;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveDetailEvent;
import com.pelrira.toomao.eventbus_event.RefreshActiveEvent;
import com.pelrira.toomao.eventbus_event.ZanRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends SwipeBackActivity {
	ImageView backBt = null;
	ListView pullRefreshListView = null;
	RefreshSwipyLayout swipyLayout = null;
	LinearLayout commentLayout = null;
	EditText editInput = null;
	Button sendBt = null;

	SharedPreferencesHelper sp = null;
	Comment comments = null;
	Handler handler = null;
	CommentAdapter adapter = null;
	ProgressDialog progressDialog = null;

	String activeId = "";
	String max = "20";
	String dir = "";
	String idNew = "";
	String idOld = "";

	ArrayList<CommentData> listData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		try {
			// With no extras, getExtras() returns null and the exception is swallowed, so activeId
			// stays "" and every URL is built with an empty id.
			activeId = getIntent().getExtras().getString("id");
		} catch (Exception e) {
		}

		progressDialog = new ProgressDialog(CommentActivity.this);
		progressDialog.setMessage("正在加载中，请稍候...");
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					try {
						// adapter is null only on the first message 0. The results are also copied
						// into listData, which the paging paths later extend and pass to
						// refreshData.
						if (adapter == null) {
							listData.addAll(comments.getResults());

							adapter = new CommentAdapter(comments.getResults(),
									CommentActivity.this, activeId,
									CommentActivity.this.handler, "active");
							pullRefreshListView.setAdapter(adapter);
						} else {
							adapter.refreshData(comments.getResults());
						}
					} catch (Exception e) {
						// A null comments, or null results, throws here. The empty adapter still
						// gets installed, so later paging messages have an adapter to refresh.
						if (adapter == null) {
							adapter = new CommentAdapter(new ArrayList<CommentData>(),
									CommentActivity.this, activeId,
									CommentActivity.this.handler, "active");
							pullRefreshListView.setAdapter(adapter);
						}
					}
					progressDialog.dismiss();
					loaddingFinish(true);
				} else if (msg.what == 1) {
					// For message 1, dir says where the batch goes: "up" prepends it, "down"
					// appends it.
					if ("up".equals(dir)) {
						@SuppressWarnings("unchecked")
						ArrayList<CommentData> data = (ArrayList<CommentData>) msg.obj;
						ArrayList<CommentData> newData = new ArrayList<CommentData>();
						// keep only comments not already in the list
						try {
							// Duplicates are matched by content and nickname, not id. For example,
							// with listData [A("hi",tom), B] and data [C, D("hi",tom)], only C
							// survives and is placed at index 0.
							for (int i = 0; i < data.size(); i++) {
								int j = 0;
								for (j = 0; j < listData.size(); j++) {
									CommentData c1 = listData.get(j);
									CommentData c2 = data.get(i);
									if (c1.getContent().equals(c2.getContent())
											&& c1.getNickname().equals(
													c2.getNickname()))
										break;
								}
								if (j >= listData.size())
									newData.add(data.get(i));
							}
						} catch (Exception e) {

						}
						listData.addAll(0, newData);
						adapter.refreshData(listData);

						loaddingFinish(true);
						// arg1 == 1 marks the batch as the user's own posted comment, so the input
						// box is cleared.
						if (msg.arg1 == 1)
							editInput.setText("");

						// Posted on every "up" message, even when newData turned out empty.
						EventBus.getDefault().post(
								new ZanRefresh(activeId + ",add,pinglun"));

						// The head id becomes the offset for the next "up" request; a posted comment
						// leaves it. If newData and listData were both empty this would throw.
						if (msg.arg1 != 1)
							idNew = listData.get(0).getId();
					} else if ("down".equals(dir)) {
						@SuppressWarnings("unchecked")
						ArrayList<CommentData> data = (ArrayList<CommentData>) msg.obj;
						// Down batches are appended without the duplicate check.
						listData.addAll(data);
						adapter.refreshData(listData);
						if (data.size() == 0)
							loaddingFinish(false);
						else
							loaddingFinish(true);

						// LoadMoreData sends message 1 only with a non-empty list, so listData has
						// at least one item here and its tail id becomes the next "down" offset.
						idOld = listData.get(listData.size() - 1).getId();
					}

					// dir is written by the refresh listeners and the posting thread, and read
					// here and in LoadMoreData. Clearing it ends the current batch.
					dir = "";
				} else if (msg.what == 2) {
					ToastUtils.showToast(CommentActivity.this, "评论失败");
				} else if (msg.what == 3) {
					ToastUtils.showToast(CommentActivity.this, "删除成功");
					try {
						// msg.obj must be an Integer position. intValue() picks List.remove(int),
						// removing by index rather than by object equality.
						Integer i = (Integer) msg.obj;
						listData.remove(i.intValue());
						adapter.refreshData(listData);
					} catch (Exception e) {

					}
				} else if (msg.what == 4) {
					ToastUtils.showToast(CommentActivity.this, "删除失败");
				}
			}
		};
		initViews();

		progressDialog.show();
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * Posts to the handler so background threads such as LoadMoreData can call it; the refresh
	 * indicator is stopped on the UI thread.
	 */
	final void loaddingFinish(final boolean nomore) {
		handler.post(new Runnable() {
			public void run() {
				swipyLayout.onRefreshComplete();// 取消刷新
			}
		});
	}

	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		pullRefreshListView = (ListView) findViewById(R.id.listV);
		commentLayout = (LinearLayout) findViewById(R.id.edit_layout);
		editInput = (EditText) findViewById(R.id.edit_text);
		sendBt = (Button) findViewById(R.id.send);
		swipyLayout = (RefreshSwipyLayout) findViewById(R.id.swipy_list);
		listData = new ArrayList<CommentData>();

		sp = new SharedPreferencesHelper(this);

		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		sendBt.setOnClickListener(onButtonClick);

		// 设置 分割线
		pullRefreshListView.setDivider(getResources().getDrawable(
				R.drawable.line_color_drawable));
		pullRefreshListView.setDividerHeight(ConvertUtils.dip2px(this, 1.0F));

		// Pulling to refresh asks for comments relative to idNew; loading more, below, asks
		// relative to idOld.
		swipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				dir = "up";
				ThreadUtils.newThread(new LoadMoreData());
			}
		});

		swipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				dir = "down";
				ThreadUtils.newThread(new LoadMoreData());
			}
		});
	}

	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view == sendBt) {
				// Only newlines and spaces are stripped for the emptiness test; the original text
				// s is what gets sent. So " \n " is ignored, " hi " is sent as " hi ", and a
				// tab-only string is sent.
				final String s = editInput.getText().toString();
				String cc = s.replaceAll("\n", "");
				cc = cc.replaceAll(" ", "");
				if (cc.isEmpty())
					return;

				// Network is checked before login, so an offline user gets the network toast even
				// when logged out.
				if (!NetUtils.isHttpConnected(CommentActivity.this)) {
					ToastUtils.showToast(CommentActivity.this, "请检查网络连接");
					return;
				}

				if (!Common.getInstance().isLogin()) {
					goLoginActivity();
					return;
				}

				// The request body is the JSON object {"content": s}. The reply body is parsed as
				// the created CommentData.
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() {
						String url = MessageFormat.format(
								"https://api.toomao.com/1.1/events/{0}/addcomments",
								activeId);

						Gson g = new Gson();

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("content", s);

						String json = g.toJson(map);

						RestResult result = HttpDownloader.Instance()
								.httpClientPost(url, json, CommentActivity.this);
						// Success is any status whose decimal text starts with "2", e.g. 201. A
						// 400 fails silently, and any other code shows the failure toast via
						// message 2.
						if (("" + result.getCode()).startsWith("2")) {
							CommentData commentData = g.fromJson(
									result.getBody(), CommentData.class);
							// Setting dir to "up" routes the new comment through the prepend path.
							// An existing comment with identical content and nickname makes the
							// duplicate check drop it from the list.
							dir = "up";
							ArrayList<CommentData> dataList = new ArrayList<CommentData>();
							dataList.add(commentData);
							Message message = new Message();
							message.what = 1;
							message.obj = dataList;
							message.arg1 = 1;
							handler.sendMessage(message);

							EventBus.getDefault().post(
									new RefreshActiveEvent("commentAddOne,"
											+ activeId));

							CommentActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showToast(
											CommentActivity.this, "评论成功");
								}
							});
						} else {
							if (result.getCode() != 400)
								handler.sendEmptyMessage(2);
						}
					}
				});
			} else if (view == backBt) {
				// Shares the same steps as the back key in onKeyDown.
				if ("active_detail".equals(Common.getInstance().getWhere())) {
					EventBus.getDefault().post(new ActiveDetailEvent("aaa"));
				}
				CommentActivity.this.finish();
				CommentActivity.this.overridePendingTransition(
						R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}
		}
	}

	private void goLoginActivity() {
		// Opens LoginActivity only when Common reports the click is not a fast repeat.
		if (Common.getInstance().isNotFastClick()) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ("active_detail".equals(Common.getInstance().getWhere())) {
				EventBus.getDefault().post(new ActiveDetailEvent("aaa"));
			}
			this.finish();
			this.overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class LoadData implements Runnable {
		@Override
		public void run() {
			String url = "https://api.toomao.com/1.1/events/{0}/listcomments";
			// MessageFormat puts activeId in place of {0}, giving e.g.
			// .../events/<id>/listcomments?max=20.
			url = MessageFormat.format(url, activeId);
			url = url + "?max=" + max;
			RestResult dataList = HttpDownloader.Instance().httpGet(url);

			if (dataList.getCode() == 200) {
				try {
					Gson g = new Gson();
					comments = g.fromJson(dataList.getBody(),
							Comment.class);
					if (null != comments && null != comments.getResults()
							&& comments.getResults().size() > 0) {
						handler.sendEmptyMessage(0);

						// These ids are set after the message is queued; message 0 does not read
						// them, so the order does not matter there.
						idNew = comments.getResults().get(0).getId();
						idOld = comments.getResults()
								.get(comments.getResults().size() - 1).getId();
					} else {
						// Even with no results, message 0 is still sent so the spinner stops and
						// an empty adapter is built.
						progressDialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			} else {
				// Every failure path still sends message 0 so the dialog is dismissed and an empty
				// adapter exists.
				progressDialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}
	}

	class LoadMoreData implements Runnable {
		@Override
		public void run() {
			String url = "https://api.toomao.com/1.1/events/{0}/listcomments";
			if ("up".equals(dir)) {
				url = MessageFormat.format(url, activeId);
				// offset is the id of the newest shown comment for "up" and of the oldest for
				// "down".
				url += "?max=" + max + "&dir=up&offset=" + idNew;
			} else if ("down".equals(dir)) {
				url = MessageFormat.format(url, activeId);
				url += "?max=" + max + "&dir=down&offset=" + idOld;
			}
			RestResult dataList = HttpDownloader.Instance().httpGet(url);

			if (dataList.getCode() == 200) {
				try {
					Gson g = new Gson();
					comments = g.fromJson(dataList.getBody(),
							Comment.class);
					if (null != comments && null != comments.getResults()
							&& comments.getResults().size() > 0) {
						Message message = new Message();
						message.what = 1;
						message.obj = comments.getResults();
						handler.sendMessage(message);
					} else {
						// With nothing new, only the indicator stops and dir is left set; the next
						// listener call overwrites it.
						loaddingFinish(true);
					}
				} catch (Exception e) {
					loaddingFinish(true);
				}
			} else {
				loaddingFinish(true);
			}
		}
	}

}
