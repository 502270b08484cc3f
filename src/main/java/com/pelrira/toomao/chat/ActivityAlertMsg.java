/*
 * Shows a paged list of order reminder messages fetched from a REST endpoint, lets the user open,
 * mark as read and delete them, and routes each one to the order screen its type calls for.
 * Network calls run on worker threads started through ThreadUtils. Their results come back to the
 * UI thread as handler message codes (0 first page, 1 next page, 2 marked read, 888 empty page,
 * 999 server failure) or through runOnUiThread. The fields offset and what must be set before a
 * LoadMessageRunnable starts, since it reads them only when it runs. The list infos is shared by
 * the handler, the adapter, the click handlers and the delete task.
 */
package com.pelrira.toomao.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.AllMessage;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ChatListEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.order.OrderDetailDeliveredActivity;
import com.pelrira.toomao.order.OrderDetailFinishActivity;
import com.pelrira.toomao.order.OrderDetailWillDeliverActivity;
import com.pelrira.toomao.order.ReFundDetail;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ActivityAlertMsg extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RefreshSwipyLayout.OnLoadListener{

	/**
	 * These codes equal the message type values that showManage switches on as literals: 201 and
	 * 203 lead to an order status lookup, 202 to refund detail, 204 and 205 to order info, and 206
	 * to the finished order screen.
	 */
	private static final int ALERT_BUYER_UNPAYTIMEOUT = 204;
	private static final int ALERT_CONFIRM_ORDER = 206;
	private static final int ALERT_SALLER_MANREFUND = 202;
	private static final int ALERT_SALLER_SEND = 205;
	private static final int ALERT_SALLER_UNSEND = 201;
	private static final int ALERT_SALLER_UNSENDTIMEOUT = 203;

	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private ImageView id_title_back;
	private TextView id_title_text;
	RefreshSwipyLayout id_message_swipe;
	RelativeLayout id_nonet_nonet;
	RelativeLayout id_nonet_loading;
	ListView mListView;

	private Gson gson;
	/**
	 * Holds the last parsed page; hideContent reads its results to decide whether to show the
	 * empty state.
	 */
	private AllMessage allMessage;
	List<MessageInfo> infos;
	private MessageInfo info;
	/**
	 * curId and curPos are set together in onItemClick; ReadMessageRunnable sends curId, and the
	 * handler's case 2 marks the row at curPos.
	 */
	private String curId;
	MyAdapter adapter;
	private SimpleDateFormat mDateFormat = null;
	/**
	 * Number of messages already loaded and sent as the request offset; it is reset to 0 for the
	 * first page and advanced by each page's size.
	 */
	int offset = 0;
	/**
	 * Handler code that the next load result is sent under: 0 replaces the list, 1 appends to it.
	 */
	private int what;
	/**
	 * Starts true. The first call of either the 999 path or hideContent only flips it to false,
	 * with no toast; every later call shows its toast.
	 */
	boolean flag = true;

	/**
	 * Time a load started and time its result arrived, used to keep the refresh indicator and
	 * loading layout up for at least 800 ms.
	 */
	long startTime, endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message);
		initView();
		setClick();
	}

	/**
	 * Runs on the main thread and applies the results posted by the worker runnables.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				// Switches to the failure placeholder only while loading is showing or the
				// placeholder is hidden, and makes it clickable so a tap can reload.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
				|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet
					.setVisibility(View.VISIBLE);
					id_nonet_loading
					.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataView("无法连接服务器",
					R.drawable.icon_nonet_msg);
					id_nonet_nonet.setClickable(true);
				}
				if (flag) {
					flag = flag ? false : true;
				} else {
					Toast.makeText(ActivityAlertMsg.this,
					"无法连接服务器,请稍候尝试重新连接", 0).show();
				}
				break;
			// An empty page: waits out the rest of the 800 ms minimum before stopping the
			// indicator and checking for the empty state. For example, a reply after 300 ms waits
			// 500 ms more.
			case 888:
				endTime = System.currentTimeMillis();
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
			// Returns instead of breaking, so the refresh-complete step below is skipped; it also
			// posts a ChatListEvent to EventBus subscribers.
			case 2:
				MessageInfo mInfo = infos.get(curPos);
				mInfo.setReaded(true);
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(new ChatListEvent("noti"));
				return;
			// First page or refresh: hides the loading layout no sooner than 800 ms after
			// startTime, then replaces infos.
			case 0:
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet
						.setVisibility(View.GONE);
						id_nonet_loading
						.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet
								.setVisibility(View.GONE);
								id_nonet_loading
								.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				// The adapter reads the infos field directly, so after this swap
				// notifyDataSetChanged shows the new list. Offset was reset to 0 beforehand, so a
				// 10-item page leaves it at 10.
				infos = (List<MessageInfo>) msg.obj;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MyAdapter(ActivityAlertMsg.this,
					infos);
					mListView
					.setAdapter(adapter);
				}
				offset = offset + infos.size();
				break;
			// Next page: appended to infos with offset advanced, so with 10 already loaded and 10
			// more arriving the next request asks from 20.
			case 1:
				infosPlus = (List<MessageInfo>) msg.obj;
				infos.addAll(infosPlus);
				adapter.notifyDataSetChanged();
				offset = offset + infosPlus.size();
				break;
			}
			// Runs for every code except 2 and ends the pull indicator no earlier than 800 ms
			// after startTime.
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
	List<MessageInfo> infosPlus;

	/**
	 * Builds the views. When online it shows the loading layout and starts the first page load
	 * with startTime set. Offline it shows the no-network placeholder and makes it clickable for a
	 * retry.
	 */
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
		if (NetUtils.isHttpConnected(this)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadMessageRunnable());
		} else {
			mListView.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}

	/**
	 * Wires the listeners; a tap on the placeholder reloads from offset 0 only when a connection
	 * is present, and otherwise just shows a toast.
	 */
	private void setClick() {
		id_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.isHttpConnected(ActivityAlertMsg.this)) {
					offset = 0;
					what = 0;
					showLoaddingLayout();
					// 请求列表
					ThreadUtils.newThread(new LoadMessageRunnable());
				} else {
					ToastUtils.showToast(ActivityAlertMsg.this, "请检查网络连接");
				}
			}
		});
		id_message_swipe.setOnRefreshListener(this);
		id_message_swipe.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * Loads the next page: offset is kept and what is set to 1 so the result is appended. Offline,
	 * it stops the indicator at once.
	 */
	@Override
	public void onLoad() {
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			what = 1;
			ThreadUtils.newThread(new LoadMessageRunnable());
		} else {
			Toast.makeText(this, "请检查网络连接", 0).show();
			id_message_swipe.onRefreshComplete();
		}
	}

	/**
	 * Pull-to-refresh resets offset and sets what to 0, so the result replaces the list.
	 */
	@Override
	public void onRefresh() {
		if (NetUtils.isHttpConnected(this)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadMessageRunnable());
		} else {
			Toast.makeText(this, "请检查网络连接", 0).show();
			id_message_swipe.onRefreshComplete();
		}
	}

	/**
	 * Posts through the handler, so the layout change runs on the main thread whatever thread
	 * calls it.
	 */
	final void showLoaddingLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requests 10 messages starting at offset and sends them under the code in what. An empty
	 * result sends 888, and any non-200 status sends 999.
	 */
	class LoadMessageRunnable implements Runnable {

		@Override
		public void run() {
			RestResult restResult = HttpDownloader.Instance().httpGet(
			"https://api.shop.example/1.1/notemessages?offset=" + offset + "&max=10");
			android.os.Message msg = new android.os.Message();
			if (restResult.getCode() == 200) {
				allMessage = gson.fromJson(restResult.getBody(), AllMessage.class);
				if (allMessage.getResults().size() > 0) {
					msg.what = what;
					msg.obj = allMessage.getResults();
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(888);
				}
			} else {
				handler.sendEmptyMessage(999);
			}
		}
	}

	/**
	 * Marks message curId as read: a 200 sends code 2, a 400 sends nothing, and any other status
	 * sends 999.
	 */
	class ReadMessageRunnable implements Runnable {

		@Override
		public void run() {
			RestResult restResult = HttpDownloader.Instance().httpClientPut(
			"https://api.shop.example/1.1/notemessages/" + curId + "/read", null,
			ActivityAlertMsg.this);
			android.os.Message msg = new android.os.Message();
			if (restResult.getCode() == 200) {
				handler.sendEmptyMessage(2);
			} else if (restResult.getCode() != 400) {
				handler.sendEmptyMessage(999);
			}
		}
	}

	/**
	 * Opens the action dialog first and only then sends the read request, and only for unread
	 * messages. Any exception, such as a non-numeric type in showManage, is printed and the click
	 * is dropped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			MessageInfo mInfo = infos.get(position);
			curId = infos.get(position).getId();
			curPos = position;
			showManage(infos.get(position)); // 跳转
			if (!mInfo.getReaded()) {
				if (NetUtils.isHttpConnected(this)) {
					ThreadUtils.newThread(new ReadMessageRunnable()); // 标为已读
				} else {
					Toast.makeText(ActivityAlertMsg.this, "请检查网络连接", 0).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int curPos;

	/**
	 * Returning true consumes the long press, so the item click does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	long id) {
		showDelMsg("确定删除该消息?", View.VISIBLE, true, position, infos.get(position).getId());
		return true;
	}

	/**
	 * Deletes one message on the server. On a 200 it removes the row at the position captured at
	 * long-press time, on the UI thread, and closes the confirm dialog. On any other status the
	 * dialog stays open.
	 */
	class DelAlertMsg implements Runnable {
		private String delMsgId;
		int pos;

		public DelAlertMsg(String id, int position) {
			this.delMsgId = id;
			this.pos = position;
		}

		@Override
		public void run() {
			try {
				RestResult restResult = HttpDownloader.Instance()
				.httpClientDelete("https://api.shop.example/1.1/notemessages/" + delMsgId,
				ActivityAlertMsg.this);
				if (restResult.getCode() == 200) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							infos.remove(pos);
							adapter.notifyDataSetChanged();
							delDialog.dismiss();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the most recent confirm dialog so DelAlertMsg can dismiss it after a successful
	 * delete.
	 */
	Dialog delDialog;

	/**
	 * isCancel is a View visibility constant applied to the cancel button. When isDel is false,
	 * confirm only closes the dialog.
	 */
	public void showDelMsg(String msg, int isCancel, final boolean isDel,
	final int pos, final String delMsgId) {
		delDialog = new Dialog(ActivityAlertMsg.this, R.style.CustomDialog);
		View view = LayoutInflater.from(ActivityAlertMsg.this).inflate(
		R.layout.layout_call, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		ConvertUtils.dip2px(ActivityAlertMsg.this, 260),
		ConvertUtils.dip2px(ActivityAlertMsg.this, 110));
		delDialog.setContentView(view, params);
		delDialog.show();
		TextView id_callnums = (TextView) view.findViewById(R.id.id_call_num);
		id_callnums.setText(msg);
		TextView id_cancel = (TextView) view.findViewById(R.id.id_call_cancel);
		id_cancel.setVisibility(isCancel);
		id_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
		TextView id_call_con = (TextView) view.findViewById(R.id.id_call_con);
		id_call_con.setText("确认");
		id_call_con.setTextColor(Color.parseColor("#b41800"));
		id_call_con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDel) {
					if (NetUtils.isHttpConnected(ActivityAlertMsg.this)) {
						// 删除
						ThreadUtils.newThread(new DelAlertMsg(delMsgId, pos));
					} else {
						ToastUtils.showToast(ActivityAlertMsg.this, "请检查网络连接");
					}
				} else {
					delDialog.dismiss();
				}
			}
		});
	}

	private TextView id_fbi_title;
	private TextView id_call_num;
	private TextView id_ok;
	private TextView id_cancel;
	private View manView;

	/**
	 * Titles the dialog by message type and indents the content. id_cancel serves as the action
	 * button and id_ok closes the dialog. Unlisted types keep the layout's default title.
	 */
	private void showManage(final MessageInfo info) {
		final Dialog dialog = new Dialog(ActivityAlertMsg.this, R.style.CustomDialog);
		manView = LayoutInflater.from(ActivityAlertMsg.this).inflate(
		R.layout.layout_fbi_warnning, null);
		id_fbi_title = (TextView) manView.findViewById(R.id.id_fbi_title);
		id_call_num = (TextView) manView.findViewById(R.id.id_call_num);
		id_ok = (TextView) manView.findViewById(R.id.id_ok);
		id_cancel = (TextView) manView.findViewById(R.id.id_cancel);
		id_fbi_title.setTextColor(Color.BLACK);
		switch (Integer.parseInt(info.getType())) {
		case 201:
		case 203:
			if (Integer.parseInt(info.getType()) == 201) {
				id_fbi_title.setText("提醒发货");
			} else {
				id_fbi_title.setText("超时提醒发货");
			}
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("前去处理");
			break;
		case 202:
			id_fbi_title.setText("同意退款提醒");
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("前去处理");
			break;
		case 204:
			id_fbi_title.setText("超时付款提醒");
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("前去处理");
			break;
		case 205:
			id_fbi_title.setText("已发货提醒");
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("详情查看");
			break;
		case 206:
			id_fbi_title.setText("确认收货提醒");
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("详情查看");
			break;
		default:
			id_call_num.setText("    " + info.getContent());
			id_cancel.setTextColor(Color.parseColor("#b41800"));
			id_cancel.setText("前去处理");
			break;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		ConvertUtils.dip2px(ActivityAlertMsg.this, 260),
		ConvertUtils.dip2px(ActivityAlertMsg.this, 168));
		dialog.setContentView(manView, params);
		dialog.show();
		// The action closes the dialog and opens the screen for the type. Types 201 and 203 open
		// nothing here because GetStatus picks the screen after fetching the order; unlisted types
		// go to order info.
		id_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent in = null;
				switch (Integer.parseInt(info.getType())) {
				case 201:
				case 203:
					// 201卖家提醒发货 203卖家超时提醒 先获状态
					ThreadUtils.newThread(new GetStatus(info.getJumpId()));
					break;
				case 202:
					in = new Intent(ActivityAlertMsg.this, ReFundDetail.class);
					Bundle bu = new Bundle();
					bu.putString("orderId", info.getJumpId());
					in.putExtras(bu);
					break;
				case 204: // 204买家订单未付款超时提醒
				case 205: // 205卖家已物流提醒
					in = new Intent(ActivityAlertMsg.this,
					ActivityOrderInfo.class);
					in.putExtra("orderId", info.getJumpId());
					break;
				case 206: // 206买家货到确认提醒
					in = new Intent(ActivityAlertMsg.this,
					OrderDetailFinishActivity.class);
					in.putExtra("orderId", info.getJumpId());
					break;
				default:
					in = new Intent(ActivityAlertMsg.this,
					ActivityOrderInfo.class);
					in.putExtra("orderId", info.getJumpId());
					break;
				}
				if (in != null) {
					startActivity(in);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
				}
			}
		});
		id_ok.setText("取消");
		id_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	OrderInfo orderInfo;

	/**
	 * Fetches the order and, on the UI thread, opens the detail screen for its status, passing the
	 * parsed OrderInfo as a Serializable extra. Status 1 opens the awaiting-delivery screen, 2 the
	 * delivered screen, and 3 or 4 the finished screen. Statuses 5 and 6 only show a toast, and
	 * any other status does nothing.
	 */
	class GetStatus implements Runnable {

		private String orderId;

		public GetStatus(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			RestResult restResult;
			try {
				restResult = HttpDownloader.Instance().httpGet(
				"https://api.shop.example/1.1/orders/" + orderId);

				if (restResult.getCode() == 200) {
					orderInfo = gson.fromJson(restResult.getBody(),
					OrderInfo.class);
					if (orderInfo != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent in = null;
								switch (Integer.parseInt(orderInfo
								.getStatus())) {
								case 1:
									in = new Intent(
									ActivityAlertMsg.this,
									OrderDetailWillDeliverActivity.class);
									break;
								case 2:
									in = new Intent(
									ActivityAlertMsg.this,
									OrderDetailDeliveredActivity.class);
									break;
								case 3:
								case 4:
									in = new Intent(
									ActivityAlertMsg.this,
									OrderDetailFinishActivity.class);
									break;
								case 5: // 已超时
									ToastUtils.showToast(
									ActivityAlertMsg.this,
									"订单已超时!");
									break;
								case 6: // 已取消
									ToastUtils.showToast(
									ActivityAlertMsg.this,
									"订单已取消!");
									break;
								default:
									break;
								}
								if (in != null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("orderInfo",
									orderInfo);
									in.putExtras(bundle);
									startActivity(in);
									overridePendingTransition(
									R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
								}
							}
						});
					} else {
						// A 200 whose body Gson parses to null asks the user to refresh the
						// messages.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(ActivityAlertMsg.this,
								"请尝试刷新消息");
							}
						});
					}
				} else {
					// Any non-200 status is reported as the server being unreachable.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(ActivityAlertMsg.this,
							"无法连接服务器");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a system message dialog whose content is passed through StringFilter and indented by
	 * four spaces.
	 */
	public void showMessage(MessageInfo info) {
		Dialog dialog = new Dialog(ActivityAlertMsg.this, R.style.CustomDialog);
		View strView = LayoutInflater.from(ActivityAlertMsg.this).inflate(
		R.layout.layout_show_message, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		ConvertUtils.dip2px(ActivityAlertMsg.this, 260),
		ConvertUtils.dip2px(ActivityAlertMsg.this, 160));
		dialog.setContentView(strView, params);
		dialog.show();
		TextView id_call_num = (TextView) strView
		.findViewById(R.id.id_call_num);
		TextView id_call_msg = (TextView) strView
		.findViewById(R.id.id_call_msg);
		id_call_num.setText("系统消息");
		id_call_msg.setText("    " + StringFilter(info.getContent()));
	}

	/**
	 * Reads the activity's infos field on every call rather than the list passed to the
	 * constructor, so replacing infos is picked up on the next notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context, List<MessageInfo> appInfos) {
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

		long curTime, date;
		String day;

		/**
		 * Reuses row views through ViewHolder. The read flag picks the icon and the label color,
		 * and the date shows time elapsed since dateCreated, parsed as epoch milliseconds.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
				R.layout.lv_item_msg, null);
				holder = new ViewHolder();
				holder.id_msg_date = (TextView) convertView
				.findViewById(R.id.id_msg_date);
				holder.id_msg_des = (TextView) convertView
				.findViewById(R.id.id_msg_des);
				holder.id_msg_iv = (ImageView) convertView
				.findViewById(R.id.id_msg_iv);
				holder.id_msg_sysmsg = (TextView) convertView
				.findViewById(R.id.id_msg_sysmsg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// info is the activity-level field, overwritten for each row drawn.
			info = infos.get(position);
			holder.id_msg_sysmsg.setText("提醒消息");
			holder.id_msg_des.setText(info.getContent());
			if (info.getReaded()) {
				holder.id_msg_iv.setImageResource(R.drawable.icon_msgread);
				holder.id_msg_sysmsg.setTextColor(Color.parseColor("#a6a6a6"));
			} else {
				holder.id_msg_iv.setImageResource(R.drawable.icon_msgunread);
				holder.id_msg_sysmsg.setTextColor(Color.BLACK);
			}
			// 创建时间
			curTime = System.currentTimeMillis();
			date = curTime - Long.parseLong(info.getDateCreated());
			day = getDay(date);
			holder.id_msg_date.setText(day);
			return convertView;
		}

		/**
		 * Returns whole days once elapsed passes one day, else whole hours within the day. For
		 * example, 200000000 ms gives 2天前, 7200000 ms gives 2小时前, and anything under 3600000 ms
		 * gives 1小时内.
		 */
		public String getDay(long elapsed) {
			String result;
			if (elapsed - 86400000 > 0) {
				result = (int) (elapsed / (86400000)) + "天前";
			} else {
				int hour = (int) (elapsed % (86400000) / 3600000);
				if (hour == 0) {
					result = "1小时内";
				} else {
					result = hour + "小时前";
				}
			}
			return result;
		}

		class ViewHolder {
			TextView id_chatlv_title;
			TextView id_chatlv_date;
			ImageView id_chatlv_iv;
			TextView id_chatlv_des;
			TextView id_msg_sysmsg;
			TextView id_msg_des;
			TextView id_msg_date;
			ImageView id_msg_iv;
		}
	}

	/**
	 * These characters are not regex metacharacters, so replaceAll matches them literally; for
	 * example, 【发货】！ becomes [发货]!. A null str throws NullPointerException at the first
	 * replaceAll.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 全角括号和感叹号转为半角，去掉『』
		String regEx = "【";
		String regEx1 = "】";
		str = str.replaceAll(regEx, "[");
		str = str.replaceAll(regEx1, "]");
		str = str.replaceAll("！", "!");
		String regEx2 = "[『』]";
		Pattern p = Pattern.compile(regEx2);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Converts full-width characters to half-width. The ideographic space 12288 becomes a plain
	 * space, and code points strictly between 65280 and 65375 drop by 65248, so full-width A
	 * (65313) becomes A (65).
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Pairs with onPause, reporting page start and page end under the same page name to the
	 * analytics SDK.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageFragment");
	}

	/**
	 * Shows the empty placeholder, made non-clickable so a tap does not reload, only when no list
	 * has been loaded. After flag's first use, it shows a no-more-data toast on every call.
	 */
	final void hideContent() {
		if (infos == null && allMessage.getResults().size()<=0) {
			if (id_nonet_loading.getVisibility() == View.VISIBLE
			|| id_nonet_nonet.getVisibility() == View.GONE) {
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				// 空视图
				noDataView("当前没有提醒消息", R.drawable.icon_nonet_msg);
				id_nonet_nonet.setClickable(false);
			}
		}
		if (flag) {
			flag = flag ? false : true;
		} else {
			Toast.makeText(this, "没有更多数据", 0).show();
		}
	}

	/**
	 * Returns result code 0 with an empty intent, then plays the slide-out animation after finish.
	 */
	@Override
	public void onBackPressed() {
		setResult(0, new Intent());
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Fills the single placeholder that is shared by the no-network, server-failure and empty
	 * states.
	 */
	final void noDataView(String str, int resid) {
		id_nonet_nonettext.setText(str);
		id_nonet_iv.setImageResource(resid);
	}
}
