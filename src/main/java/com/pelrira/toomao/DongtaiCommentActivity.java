/*
 * Loads, pages and posts comments for one activity, whose ID comes from the "id" intent extra, and
 * shows them in a list. LoadData fetches the first page on a worker thread and sends code 0 to the
 * main-thread handler. Pull refresh and load-more set dir and run LoadMoreData, which sends code 1
 * with the fetched page; a posted comment is also sent as code 1, with arg1 set to 1. The handler
 * merges each page into listData and refreshes the adapter, and idNew and idOld hold the newest
 * and oldest item IDs that later requests use as offsets.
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
import java.util.Map;

public class DongtaiCommentActivity extends SwipeBackActivity{

	ImageView backBt = null;
	ListView pullRefreshListView = null;
	RefreshSwipyLayout swipyLayout = null;
	LinearLayout commentLayout = null;
	EditText editInput = null;
	Button sendBt = null;
	
	SharedPreferencesHelper sp = null;
	Comment comments = null;  // 评论列表对象
	Handler handler = null;
	CommentAdapter adapter = null;
	ProgressDialog progressDialog = null;
	/**
	 * Stays "" when the intent carries no extras, because the lookup failure is swallowed in
	 * onCreate.
	 */
	String activeId = "";
	
	/**
	 * Page size, sent as the max query parameter in every list request.
	 */
	String max = "20";
	String dir = "";  // 刷新方向（上拉:up、下拉:down）
	String idNew = "";  // 当前列表中的最新的项ID
	String idOld = "";  // 当前列表中的最旧的项ID
	ArrayList<CommentData> listData = null;  // 列表实体数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		try {
			// With no extras, getExtras() returns null and the resulting exception is caught, so
			// the screen still loads using an empty ID.
			activeId = getIntent().getExtras().getString("id");
		} catch (Exception e) {}
		
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载中，请稍候...");
		
		// Created on the main thread in onCreate, so messages sent from worker threads are handled
		// on the UI thread. Codes: 0 is the first load, 1 merges a page or a posted comment, 2
		// reports a failed post, 3 removes the item at the Integer position in obj, and 4 reports
		// a failed delete.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {  // 首次获取评论
					try {
						if (adapter == null) {
							// On the first load the adapter receives a copy of the results while
							// listData holds its own copy; later updates pass listData.
							if (comments != null && comments.getResults() != null) {
								listData.addAll(comments.getResults());
							}
							adapter = new CommentAdapter(new ArrayList<CommentData>(listData), DongtaiCommentActivity.this, activeId, handler, "dongtai");
							pullRefreshListView.setAdapter(adapter);
						}else {
							// A repeated code 0 hands the adapter the last parsed results
							// directly; if comments is null the exception is caught and the dialog
							// is still dismissed.
							adapter.refreshData(comments.getResults());
						}
					} catch (Exception e) {
						
					}
					progressDialog.dismiss();
					loaddingFinish(true);
				}else if (msg.what == 1) {  // 加载更多的评论
					if ("up".equals(dir)) {  // 刷新（上拉获取新的评论列表，即获取比当前列表中ID更新的评论）
						ArrayList<CommentData> data = ((ArrayList<CommentData>)msg.obj);
						ArrayList<CommentData> data2 = new ArrayList<CommentData>();
						try {
							// 判断data中的数据listData中没有，是就把它加入到data2中（即找出新增的数据）
							for (int i = 0; i < data.size(); i++) {
								int j = 0;
								for (j = 0; j < listData.size(); j++) {
									CommentData comment1 = listData.get(j);
									CommentData comment2 = data.get(i);
									// Comments count as duplicates when content and nickname
									// match, not by ID, so the same text posted twice by one user
									// is kept only once.
									if (comment1.getContent().equals(comment2.getContent()) && comment1.getNickname().equals(comment2.getNickname())) {
										break;
									}
								}
								if (j >= listData.size()) {  // listData中不存在该评论
									data2.add(data.get(i));
								}
							}
						} catch (Exception e) {}
						
						// Inserting at index 0 keeps new items at the top in the order the server
						// returned them.
						listData.addAll(0, data2);
						adapter.refreshData(listData);
						loaddingFinish(true);
						if (msg.arg1 == 1) {  // posted comment
							editInput.setText("");
						}
						// The refresh cursor moves to the top item after a refresh merge; a posted
						// comment leaves it. With an empty list this throws, because the up branch
						// has no empty check.
						if (msg.arg1 != 1) {
							idNew = listData.get(0).getId();
						}
					}else if ("down".equals(dir)) {  // 下拉获取更多评论（即获取ID在当前列表中ID最旧之后的数据）
						ArrayList<CommentData> data = ((ArrayList<CommentData>)msg.obj);
						// Older pages are appended as received, without the duplicate check used
						// for refreshes.
						listData.addAll(data);
						adapter.refreshData(listData);
						if (data.size() == 0) {
							loaddingFinish(false);
						}else {
							loaddingFinish(true);
						}
						// The cursor moves to the last item, so the next load-more continues after
						// it.
						idOld = listData.get(listData.size() - 1).getId();
					}
					// Cleared only after a page is merged; LoadMoreData sends no message for an
					// empty page, so dir keeps its value in that case.
					dir = "";
				}else if (msg.what == 2) {
					ToastUtils.showToast(DongtaiCommentActivity.this, "评论失败");
				}else if (msg.what == 3) {
					ToastUtils.showToast(DongtaiCommentActivity.this, "删除成功");
					try {
						Integer pos = (Integer)msg.obj;
						// remove(int) removes by index; passing the Integer itself would call
						// remove(Object) and remove nothing by position.
						listData.remove(pos.intValue());
						adapter.refreshData(listData);
					} catch (Exception e) {}
				}else if (msg.what == 4) {
					ToastUtils.showToast(DongtaiCommentActivity.this, "删除失败");
				}
			}
		};
		
		initViews();
		progressDialog.show();
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * Posts the stop of the refresh indicator to the handler, so worker threads can call this; the
	 * flag is not read.
	 */
	final void loaddingFinish(final boolean b){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				swipyLayout.onRefreshComplete();
			}
		});
		
	}
	
	private void initViews(){
		backBt = (ImageView) findViewById(R.id.back);
		pullRefreshListView = (ListView) findViewById(R.id.listV);
		commentLayout = (LinearLayout) findViewById(R.id.edit_layout);
		editInput = (EditText) findViewById(R.id.edit_text);
		sendBt = (Button) findViewById(R.id.send);
		swipyLayout = (RefreshSwipyLayout) findViewById(R.id.swipy_list);
		
		// onCreate calls initViews before starting LoadData, so listData and swipyLayout exist
		// before the handler first runs.
		listData = new ArrayList<CommentData>();
		sp = new SharedPreferencesHelper(DongtaiCommentActivity.this);
		
		OnButtonClick btOnClick = new OnButtonClick();
		backBt.setOnClickListener(btOnClick);
		sendBt.setOnClickListener(btOnClick);
		
		pullRefreshListView.setDivider(getResources().getDrawable(R.drawable.line_color_drawable));
		// The divider is 1dp converted to pixels for the screen density.
		pullRefreshListView.setDividerHeight(ConvertUtils.dip2px(DongtaiCommentActivity.this, 1.0F));

		swipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// dir is set on the main thread before the worker starts, and LoadMoreData reads
				// it to build the request.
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

	// 跳转到登录界面
	private void goLoginActivity(){
		// Repeated taps within the fast-click window do not open the login screen twice.
		if (Common.getInstance().isNotFastClick()) {
			Intent intent = new Intent(DongtaiCommentActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here; when the detail page opened this screen,
		// it is told to update before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("active_detail".equals(Common.getInstance().getWhere())) {
				EventBus.getDefault().post(new ActiveDetailEvent("aaa"));
			}
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 按钮监听类
	class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v == DongtaiCommentActivity.this.sendBt) {
				final String content = editInput.getText().toString();
				// Input made only of spaces and newlines is ignored with no message; tabs still
				// count as content.
				if (content.replaceAll("\n", "").replaceAll(" ", "").isEmpty()) {
				}else if (!NetUtils.isHttpConnected(DongtaiCommentActivity.this)) {
					ToastUtils.showToast(DongtaiCommentActivity.this, "请检查网络连接");
				}else if (!Common.getInstance().isLogin()) {
					goLoginActivity();
				}else{
					ThreadUtils.newThread(new Runnable() {
						@Override
						public void run() {
							String a = "https://api.comments-app.example/1.1/activities/{0}/addcomments";
							// MessageFormat puts activeId in place of {0}.
							String url = MessageFormat.format(a, activeId);
							Gson gson = new Gson();
	    					Map<String, String> map = new HashMap<String, String>();
	    					map.put("content", content);
	    					// The request body is a JSON object with the single key "content".
	    					String b = gson.toJson(map);
							RestResult result = HttpDownloader.Instance().httpClientPost(url, b, DongtaiCommentActivity.this);
							// Any 2xx status counts as success, tested by string prefix; for
							// example, 201 becomes "201", which starts with "2".
							if (("" + result.getCode()).startsWith("2")) {
								CommentData cd = gson.fromJson(result.getBody(), CommentData.class);
								// Routing the new comment through the up branch puts it at the
								// top; arg1 1 clears the input and leaves idNew unchanged.
								dir = "up";
								ArrayList<CommentData> data = new ArrayList<CommentData>();
								data.add(cd);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = data;
								msg.arg1 = 1;
								handler.sendMessage(msg);
								// Other screens are told that one comment was added to this
								// activity, using the string "commentAddOne," followed by the ID.
								EventBus.getDefault().post(new RefreshActiveEvent("commentAddOne,"+activeId+""));
								runOnUiThread(new Runnable() {  // 弹框须放到主线程运行
									public void run() {ToastUtils.showToast(DongtaiCommentActivity.this, "评论成功");}
								});
							}else if (result.getCode() == 400) {
							}else{
								handler.sendEmptyMessage(2);
							}
						}
					});
				}
			}else if (v == DongtaiCommentActivity.this.backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		}
	}
	
	// 获取评论列表
	class LoadMoreData implements Runnable{

		@Override
		public void run() {
			String a = "https://api.comments-app.example/1.1/activities/{0}/listcomments";
			String url = a;
			
			if ("up".equals(dir)) {
				// For example, with max "20" and idNew "57", the query is
				// "?max=20&dir=up&offset=57"; load-more uses idOld as the offset instead.
				url = MessageFormat.format(a, activeId) + "?max=" + max + "&dir=up&offset=" + idNew;
			}else if ("down".equals(dir)) {
				url = MessageFormat.format(a, activeId) + "?max=" + max + "&dir=down&offset=" + idOld;
			}
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if (result.getCode() == 200) {
				Gson gson = new Gson();
				try {
					comments = gson.fromJson(result.getBody(), Comment.class);
					// An empty page or a parse failure only stops the refresh indicator, and no
					// message reaches the handler.
					if (comments != null && comments.getResults() != null && comments.getResults().size()>0) {
						Message msg = new Message();
						msg.what = 1;
						// The results list is passed in obj, and the handler casts it back to
						// ArrayList<CommentData>.
						msg.obj = comments.getResults();
						handler.sendMessage(msg);
					}else {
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
	
	// 首次获取评论列表
	class LoadData implements Runnable{

		@Override
		public void run() {
			String a = "https://api.comments-app.example/1.1/activities/{0}/listcomments";
			// The first page is requested without dir or offset.
			String url = MessageFormat.format(a, activeId) + "?max=" + max;
			
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if (result.getCode() == 200) {
				Gson gson = new Gson();
				try {
					comments = gson.fromJson(result.getBody(), Comment.class);
					if (comments != null && comments.getResults() != null && comments.getResults().size()>0) {
						handler.sendEmptyMessage(0);
						// The first result is taken as the newest and the last as the oldest, so
						// the server is assumed to return comments newest first.
						idNew = comments.getResults().get(0).getId();  // 保存当前最新的记录项ID
						idOld = comments.getResults().get(comments.getResults().size()-1).getId();  // 保存当前最旧的记录项ID
					}else {
						progressDialog.dismiss();
						// Code 0 is still sent on an empty or failed load, so the handler builds
						// an adapter over the empty list and stops the refresh indicator.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			} else {
				progressDialog.dismiss();
				handler.sendEmptyMessage(0);
			}

		}
		
	}
	
}
