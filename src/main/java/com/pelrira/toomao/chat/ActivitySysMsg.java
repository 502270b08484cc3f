/*
 * Shows a paged list of system messages fetched from a REST endpoint, where tapping a message
 * opens it and marks it read, and a long press offers to delete it. Network calls run on
 * background threads, and their results come back to the UI through the shared handler using
 * codes: 0 replaces the list, 1 appends a page, 2 marks one item read, 888 means an empty page and
 * 999 means a failed request. The fields offset and what must be set before each
 * LoadMessageRunnable starts, because the runnable reads them when it runs. The list, the loading
 * layout and the error layout take turns being visible.
 */
package com.pelrira.toomao.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.AllMessage;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout.OnLoadListener;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as its own listener for pull-to-refresh, load-more, item click and item long click, so
 * these callbacks share the activity's fields.
 */
public class ActivitySysMsg extends SwipeBackActivity implements
		OnRefreshListener, OnItemClickListener, OnItemLongClickListener,
		OnLoadListener {

	private TextView id_title_text;
	private ImageView id_title_back;
	private SimpleDateFormat mDateFormat = null;

	/**
	 * id_nonet_nonet holds both the no-network and the empty or error view, whose text and icon
	 * are set through noDataView; id_nonet_loading is shown while the first page loads.
	 */
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private Gson gson;
	private MessageInfo info;
	private AllMessage allMessage;
	/**
	 * curId and curPos record the last tapped message, so ReadMessageRunnable knows which id to
	 * mark and case 2 knows which row to update.
	 */
	private String curId;
	int curPos;
	/**
	 * Number of messages already loaded, sent as the request offset; after a first page of 10 and
	 * one load-more of 10 it is 20.
	 */
	int offset = 0;

	List<MessageInfo> infos;
	List<MessageInfo> infosPlus;
	private int what;// 0普通msg，1loadMore

	Dialog dialog;
	MyAdapter adapter;
	ListView mListView;
	RefreshSwipyLayout id_message_swipe;

	/**
	 * startTime is set right before each load so the handler can keep the loading state on screen
	 * for at least 800 ms.
	 */
	long startTime, endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message);
		initView();
		setClick();
	}

	private void initView() {
		gson = new Gson();
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_text.setText("消息");

		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);

		id_message_swipe = (RefreshSwipyLayout) findViewById(R.id.id_message_swipe);
		mListView = (ListView) findViewById(R.id.id_message_lv);
		// With a connection, the first page is requested with offset 0 in replace mode (what 0)
		// while the loading layout shows; otherwise the list is hidden in favour of the no-network
		// view.
		if (NetUtils.isHttpConnected(this)) {
			offset = 0;
			what = 0;
			id_nonet_loading.setVisibility(View.VISIBLE);// 初始化
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadMessageRunnable());// 数据加载
		} else {
			mListView.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(false);
		}
	}

	final void noDataView(String nonetText, int imageRes) {
		id_nonet_iv.setImageResource(imageRes);
		id_nonet_nonettext.setText(nonetText);
	}

	private void setClick() {
		id_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id_nonet_nonet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtils.isHttpConnected(ActivitySysMsg.this)) {
					ToastUtils.showToast(ActivitySysMsg.this, "请检查网络连接");
				} else {
					// Retry restarts from the first page in replace mode, since the error layout
					// has hidden the list.
					offset = 0;
					what = 0;
					showLoaddingLayout();
					ThreadUtils.newThread(new LoadMessageRunnable());// 数据加载
				}
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		id_message_swipe.setOnRefreshListener(this);
		id_message_swipe.setOnLoadListener(this);
	}

	/*
	 * 加载数据
	 */
	class LoadMessageRunnable implements Runnable {

		@Override
		public void run() {
			// Requests at most 10 messages starting at the current offset, a blocking call that
			// runs on this worker thread.
			RestResult result = HttpDownloader.Instance().httpGet(
					"https://api.shop.example/1.1/messages" + "?offset=" + offset + "&max=" + 10);
			// 消息队列，告诉activity加载数据，服务器加载
			Message message = new Message();
			// A 200 with results forwards them under the current mode code; a 200 with no results
			// sends 888, and any other status sends 999.
			if (result.getCode() == 200) {
				// allMessage is assigned on this worker thread and read later by hideContent on
				// the UI thread.
				allMessage = gson.fromJson(result.getBody(),
						AllMessage.class);
				if (allMessage.getResults().size() > 0) {
					message.what = what;
					message.obj = allMessage.getResults();
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(888);
				}
			} else {
				handler.sendEmptyMessage(999);
			}
		}
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isHttpConnected(this)) {
			// A refresh starts again from the first page and replaces the list rather than
			// appending to it.
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadMessageRunnable());// 数据加载
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_message_swipe.onRefreshComplete();
		}

	}

	@Override
	public void onLoad() {
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			// Load-more keeps the current offset, so the request asks for the page after the
			// messages already shown, and the handler appends the result.
			what = 1;
			ThreadUtils.newThread(new LoadMessageRunnable());// 数据加载更多
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			// Ends the swipe spinner at once, since no request was started that would end it.
			id_message_swipe.onRefreshComplete();
		}
	}

	// 显示加载中布局
	final void showLoaddingLayout() {
		// Posted to the handler so the layout switch happens on the UI thread, in order with any
		// pending handler messages.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Starts true and is set to false by the first 888 or 999 message, so that first one shows no
	 * toast; it is never set back, so every later failure or empty page shows its toast.
	 */
	boolean flag = true;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Keeps the loading layout for at least 800 ms; for example, if the request took 300
			// ms the switch to the list is posted 500 ms later.
			case 0:
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				// The adapter reads the activity's infos field, so replacing the field and calling
				// notifyDataSetChanged is enough when an adapter already exists.
				infos = (List<MessageInfo>) msg.obj;
				if (adapter != null)
					adapter.notifyDataSetChanged();
				else {
					adapter = new MyAdapter(ActivitySysMsg.this, infos);
					mListView.setAdapter(adapter);
				}
				// Counts only the messages in this response, so the next load-more continues after
				// them.
				offset += infos.size();
				break;
			case 1:
				infosPlus = (List<MessageInfo>) msg.obj;
				// Appends to the list from the last replace, so case 0 must have run before any
				// case 1.
				infos.addAll(infosPlus);
				adapter.notifyDataSetChanged();
				offset += infosPlus.size();
				break;
			case 2:
				// Flips the tapped row to read locally after the server accepted the read call in
				// ReadMessageRunnable.
				infos.get(curPos).setReaded(true);
				adapter.notifyDataSetChanged();
				// Returns early so marking a message read does not touch the swipe layout's
				// refresh state.
				return;
			case 999:// 请求失败
				// Switches to the server-error view whenever the loading view is showing or the
				// error view is hidden, which also covers a list already on screen, and makes it
				// clickable so a tap retries.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_nonet_msg);
					id_nonet_nonet.setClickable(true);
				}
				if (flag) {
					flag = flag ? false : true;
				} else
					Toast.makeText(ActivitySysMsg.this, "无法连接服务器,请稍候尝试重新连接",
							Toast.LENGTH_SHORT).show();

				break;
			case 888:// 没数据
				endTime = System.currentTimeMillis();
				// Uses the same 800 ms minimum as case 0 before ending the refresh and showing the
				// empty state.
				if (endTime - startTime > 800) {
					id_message_swipe.onRefreshComplete();
					hideContent();
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_message_swipe.onRefreshComplete();
							hideContent();
						}
					}, 800 - (endTime - startTime));
				}
				break;
			}
			// Runs for every message except 2, ending the swipe spinner no sooner than 800 ms
			// after the request began.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_message_swipe.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_message_swipe.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
		};
	};

	/**
	 * 
	 * 没数据
	 * 
	 */
	final void hideContent() {
		// Shows the no-messages view only when no page has ever loaded and the last response was
		// empty; once the list holds data, an empty page only produces the "no more data" toast.
		if (infos == null && allMessage.getResults().size() <= 0)
			if (id_nonet_loading.getVisibility() == View.VISIBLE
					|| id_nonet_nonet.getVisibility() == View.GONE) {
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				noDataView("当前没有系统消息", R.drawable.icon_nonet_msg);
				id_nonet_nonet.setClickable(false);
			}
		// Shares flag with the failure case, so whichever of the two comes first stays silent.
		if (flag) {
			flag = flag ? false : true;
		} else
			Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();

	}

	/*
	 * 自定义消息
	 * 
	 * @param content 消息内容
	 * 
	 * @param visibility 是否需要取消按钮 View.GONE = 8; VISIBLE = 0; INVISIBLE = 4;
	 * 
	 * @param isDel 是否为删除操作，true 时传入该消息id和pos
	 */
	public void showMessage(String content, int visibility, final boolean isDel,
			final int pos, final String delMsgId) {
		// The dialog is kept in a field so DelSysMsg can dismiss it after a successful delete.
		dialog = new Dialog(ActivitySysMsg.this, R.style.CustomDialog);
		View dialogView = LayoutInflater.from(ActivitySysMsg.this).inflate(
				R.layout.layout_call, null);
		// Sizes the dialog at 260 by 145 dp, converted to pixels for the current screen density.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ConvertUtils.dip2px(ActivitySysMsg.this, 260),
				ConvertUtils.dip2px(ActivitySysMsg.this, 145));
		dialog.setContentView(dialogView, params);
		dialog.show();
		final TextView id_call_num = (TextView) dialogView
				.findViewById(R.id.id_call_num);
		id_call_num.setText(content);
		TextView id_call_cancel = (TextView) dialogView
				.findViewById(R.id.id_call_cancel);
		id_call_cancel.setVisibility(visibility);
		id_call_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView id_call_con = (TextView) dialogView
				.findViewById(R.id.id_call_con);
		id_call_con.setText("确认");
		id_call_con.setTextColor(Color.parseColor("#b41800"));
		id_call_con.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a delete, the dialog stays open until the server confirms; otherwise the
				// confirm button only closes it.
				if (isDel) {
					if (NetUtils.isHttpConnected(ActivitySysMsg.this)) {
						ThreadUtils
								.newThread(new DelSysMsg(delMsgId, pos));// 删除消息
					} else
						ToastUtils.showToast(ActivitySysMsg.this, "请检查网络连接");
				} else
					dialog.dismiss();
			}
		});

	}

	/**
	 * 自定义adapter
	 * 
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		private long curTime, date;
		private String day;

		/**
		 * The list argument is not stored; every method reads the activity's infos field, so the
		 * adapter always shows the latest list.
		 */
		public MyAdapter(Context context, List<MessageInfo> infosPlus) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_msg, null);
				viewHolder = new ViewHolder();

				viewHolder.id_msg_date = (TextView) convertView
						.findViewById(R.id.id_msg_date);
				viewHolder.id_msg_des = (TextView) convertView
						.findViewById(R.id.id_msg_des);
				viewHolder.id_msg_iv = (ImageView) convertView
						.findViewById(R.id.id_msg_iv);
				viewHolder.id_msg_sysmsg = (TextView) convertView
						.findViewById(R.id.id_msg_sysmsg);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			// Writes the activity-wide info field, so its value always belongs to the last row
			// that was bound.
			info = infos.get(position);
			viewHolder.id_msg_des.setText(info.getContent());
			if (info.getReaded()) {
				viewHolder.id_msg_iv.setImageResource(R.drawable.icon_msgread);
				viewHolder.id_msg_sysmsg.setTextColor(Color.parseColor("#a6a6a6"));
			} else {
				viewHolder.id_msg_iv
						.setImageResource(R.drawable.icon_msgunread);
				viewHolder.id_msg_sysmsg.setTextColor(Color.BLACK);
			}

			curTime = System.currentTimeMillis();
			// dateCreated is parsed as epoch milliseconds, and the difference from now gives the
			// message's age in milliseconds.
			date = curTime - Long.parseLong(info.getDateCreated());
			day = getDay(date);
			viewHolder.id_msg_date.setText(day);
			return convertView;
		}

		/**
		 * Turns an age in milliseconds into whole days when it exceeds 24 hours, or else whole
		 * hours; for example 50 hours gives 2 days, 3.5 hours gives 3 hours, and 40 minutes gives
		 * the within-one-hour text.
		 */
		public String getDay(long time) {
			String dateLast;
			long HOUR_TIME = 60 * 60 * 1000;
			// An age of exactly 24 hours is not greater than zero here, so it takes the hours
			// branch, where the remainder is 0 and the within-one-hour text is used.
			if ((time - 24 * HOUR_TIME) > 0) {
				int day = (int) (time / (24 * HOUR_TIME));
				dateLast = day + "天前";
			} else {
				int houre = (int) ((time % (24 * HOUR_TIME)) / HOUR_TIME);
				if(houre==0)
					dateLast = "1小时内";
				else
					dateLast = houre + "小时前";
			}
			return dateLast;
		}

		/**
		 * getView fills only the four id_msg_ views; the id_chatlv_ fields are never assigned in
		 * this code.
		 */
		class ViewHolder {
			TextView id_chatlv_title;
			TextView id_chatlv_date;
			ImageView id_chatlv_iv;
			TextView id_chatlv_des;
			TextView id_msg_sysmsg;
			TextView id_msg_date;
			ImageView id_msg_iv;
			TextView id_msg_des;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The dialog shows the content without a cancel button, and its confirm button only
			// dismisses it.
			final MessageInfo info = infos.get(position);
			showMessage(info.getContent(), View.GONE, false, position, null);

			curId = infos.get(position).getId();
			curPos = position;
			// The server is asked to mark the message read only if it is still unread, so tapping
			// a read message makes no request.
			if (!info.getReaded()) {
				if (NetUtils.isHttpConnected(this)) {
					ThreadUtils.newThread(new ReadMessageRunnable());// 标记已读
				} else {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 标记点击的消息为已读
	 * 
	 */
	class ReadMessageRunnable implements Runnable {

		@Override
		public void run() {
			try {
				HttpDownloader httpDown = HttpDownloader.Instance();
				// Sends a PUT to the message's read path using curId, which was set before this
				// thread started.
				RestResult result = httpDown.httpClientPut("https://api.shop.example/1.1/messages"
						+ "/" + curId + "/read", null,
						ActivitySysMsg.this);
				Message msg;
				msg = new Message();
				if (result.getCode() == 200) {
					handler.sendEmptyMessage(2);
				} else {
					// A 400 is ignored without feedback; any other failure goes to the shared 999
					// handling, which can replace the list with the error view.
					if (result.getCode() != 400) {
						handler.sendEmptyMessage(999);// 未知网络错误
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 长按事件，删除消息
	 * 
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The dialog is opened with the cancel button visible, the row position and the message
		// id, so its confirm button runs DelSysMsg.
		showMessage("确定删除该消息?", View.VISIBLE, true, position,
				infos.get(position).getId());
		return true;
	}

	/**
	 * 将全角括号、感叹号替换为半角，并去掉『』
	 */
	public static String StringFilter(String input)
			throws PatternSyntaxException {
		// Each pattern is compiled again on every call; the steps map the full-width brackets and
		// exclamation mark to ASCII, then remove the corner brackets and trim.
		String regEx = "【";
		Pattern p = Pattern.compile(regEx);
		input = p.matcher(input).replaceAll("[");

		regEx = "】";
		p = Pattern.compile(regEx);
		input = p.matcher(input).replaceAll("]");

		regEx = "！";
		p = Pattern.compile(regEx);
		input = p.matcher(input).replaceAll("!");

		regEx = "[『』]";
		p = Pattern.compile(regEx);
		return p.matcher(input).replaceAll("").trim();
	}

	/**
	 * 全角转换为半角
	 */
	public static String ToDBC(String input) {
		// Maps the ideographic space to an ASCII space, and full-width forms U+FF01 to U+FF5E to
		// ASCII by subtracting 65248 (0xFEE0); for example U+FF21 becomes 'A' (0x41).
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is reported to the analytics SDK under the name given here, and onPause ends it
		// with the same name.
		MobclickAgent.onPageStart("MessageFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageFragment");
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// Returns RESULT_CANCELED with an empty intent and plays a slide-out animation in place of
		// the default transition.
		setResult(RESULT_CANCELED, i);
		finish();
		overridePendingTransition(0,
				R.anim.comm_slide_out_to_right);
	}

	/**
	 * 
	 * 删除系统消息
	 * 
	 */
	class DelSysMsg implements Runnable {
		/**
		 * The id and the position are captured when the confirm button is tapped, so the row
		 * removed on success is the one that was long-pressed.
		 */
		private String delMsgId;
		int pos;

		public DelSysMsg(String msgid, int pos) {
			this.delMsgId = msgid;
			this.pos = pos;
		}

		@Override
		public void run() {
			try {
				HttpDownloader httpDown = HttpDownloader.Instance();

				RestResult result = httpDown.httpClientDelete("https://api.shop.example/1.1/messages"
						+ "/" + delMsgId, ActivitySysMsg.this);

				if (result.getCode() == 200) {// 成功标记删除
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The removal runs on the UI thread because the adapter and the list
							// must only change there; offset is not lowered afterward.
							infos.remove(pos);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
				} else {
					// On any non-200 status the dialog stays open; a 400 gives no feedback, and
					// other codes show a toast.
					if (result.getCode() != 400) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showToast(ActivitySysMsg.this,
										"无法连接服务器");
							}
						});
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
