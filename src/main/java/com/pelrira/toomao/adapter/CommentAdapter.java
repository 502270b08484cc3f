/*
 * Shows the comments on an activity or event, each with avatar, nickname, a month-day hour:minute
 * time and content, and lets users delete their own comments with a long press. A delete asks for
 * confirmation, then sends an HTTP DELETE on a background thread, using a path built from where
 * (dongtai or active), activeId and the comment id. The result goes back through the supplied
 * handler: message 3 with the position in obj on success, or empty message 4 when the call fails
 * with any code other than 400. The adapter never removes the row itself; that is left to the
 * handler's owner.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.CommentData;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 评论列表适配器
 * 
 */
public class CommentAdapter extends BaseAdapter {

	// 评论列表数据
	ArrayList<CommentData> datas = null;

	LayoutInflater inflater = null;

	Context context = null;

	// 标记哪个界面传来的
	String where = null;

	/**
	 * Holder of the row currently being bound; it is shared across calls, so its value is only
	 * meaningful inside one getView call.
	 */
	ViewHolder holder = null;

	MyApplication application = null;

	/**
	 * One Calendar is reused for every row, reset from that row's timestamp before its fields are
	 * read.
	 */
	Calendar calendar = null;

	// 用于执行删除评论时发送handler消息
	Handler handler = null;

	// 活动ID
	String activeId = null;

	/**
	 * context must be an Activity, since the delete call casts it. where selects the endpoint:
	 * dongtai uses the activities path, active uses the events path.
	 */
	public CommentAdapter(ArrayList<CommentData> datas, Context context,
			String activeId, Handler handler, String where) {
		super();
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		application = MyApplication.getApplicationInstance();
		calendar = Calendar.getInstance();
		this.activeId = activeId;
		this.handler = handler;
		this.where = where;
	}

	@Override
	public int getCount() {
		// Expects datas to be non-null; refreshData replaces it wholesale.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup arg2) {

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.comment_list_item, null);
			// 头像
			holder.userTitleImgV = (ImageView) view.findViewById(R.id.header);
			// 用户姓名
			holder.userNameText = (TextView) view.findViewById(R.id.userName);
			// 发表评论时间
			holder.commentTime = (TextView) view
					.findViewById(R.id.comment_time);
			// 评论内容
			holder.commentContent = (TextView) view
					.findViewById(R.id.comment_content);
			// 条目背景
			holder.itemLayout = (LinearLayout) view
					.findViewById(R.id.itemLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CommentData data = datas.get(i);

		// 设置评论者头像
		if (data.getHead() != null && !"".equals(data.getHead())) {
			// The avatar is loaded only when the URL is non-null and non-empty.
			application.displayImg(data.getHead(), holder.userTitleImgV);
		}

		// 设置评论者昵称
		holder.userNameText.setText(data.getNickname());

		/*
		 * 设置评论时间
		 */
		try {
			// 从评论数据中获取时间戳
			long dateTimeLong = Long.parseLong(data.getDate());
			// 将时间戳设置到日历
			calendar.setTimeInMillis(dateTimeLong);
			// 日历上的月是从0开始,所以加1
			int month = calendar.get(calendar.MONTH) + 1;
			// 从日历上获取指定的日历字段值
			int date = calendar.get(calendar.DAY_OF_MONTH);
			// date holds a millisecond timestamp string. With the month made 1-based, a timestamp
			// on March 7 at 14:30 local time gives 3月7日 14:30.
			String monthAndDate = month + "月" + date + "日";
			int hour = calendar.get(calendar.HOUR_OF_DAY);
			int minute = calendar.get(calendar.MINUTE);
			String hourAndMinute = hour + ":" + minute;
			String finalDateStr = monthAndDate + " " + hourAndMinute;
			// If parsing throws earlier in the try block, this line is skipped and the time view
			// keeps its previous text.
			holder.commentTime.setText(finalDateStr);
		} catch (Exception e) {
			// 时间戳无法解析时不显示时间
		}

		// 设置评论内容
		holder.commentContent.setText(data.getContent());

		// Reattached on every bind so the long press targets the current position i. It returns
		// true, consuming the press even when the comment cannot be deleted.
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			// 长按删除评论
			@Override
			public boolean onLongClick(View arg0) {

				// 只有IsMyCmt为1的评论才可删除
				if ("1".equals(datas.get(i).getIsMyCmt())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("提示");
					builder.setMessage("您确定删除本条评论吗?");
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// 取消对话框
									dialog.dismiss();

									// The network call runs on a separate thread; its outcome is
									// reported only through handler messages, never by touching
									// views here.
									ThreadUtils.newThread(new Runnable() {

										@Override
										public void run() {
											String uri = null;

											// 动态评论
											if (where.equals("dongtai")) {
												uri = MessageFormat
														.format("https://api.service.example/1.1/activities/{0}/comments/{1}",
																activeId,
																datas.get(
																		i)
																		.getId());
											}

											// 活动评论
											else if (where.equals("active")) {
												uri = MessageFormat
														.format("https://api.service.example/1.1/events/{0}/comments/{1}",
																activeId,
																datas.get(
																		i)
																		.getId());
											}
											// The comment id is read from datas at position i when
											// the thread runs, so it refers to whatever item sits
											// at i at that moment.
											RestResult result = HttpDownloader
													.Instance()
													.httpClientDelete(uri,
															(Activity) context);
											// 成功
											if (result.isSuccess()) {
												Message deleteMsg = new Message();
												deleteMsg.what = 3;
												// obj carries the position as a boxed Integer so the
												// receiver knows which row was deleted.
												deleteMsg.obj = i;
												handler.sendMessage(deleteMsg);
											}
										else if (result.getCode() != 400){
                                            // A 400 failure sends nothing; every other failure
                                            // sends message 4.
                                            handler.sendEmptyMessage(4);
                                        }
										}
									});
								}
							});

					Dialog dialog = builder.create();
					// A touch outside the dialog dismisses it, the same as pressing cancel.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Replaces the list and rebinds; any delete thread that reads datas after this call sees the
	 * new list.
	 */
	public void refreshData(ArrayList<CommentData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * View references cached in each row's tag so they are looked up only once per inflated row.
	 */
	class ViewHolder {

		ImageView userTitleImgV = null;
		// 用户姓名
		TextView userNameText = null;
		// 发表评论时间
		TextView commentTime = null;
		// 评论内容
		TextView commentContent = null;
		// 条目背景
		LinearLayout itemLayout = null;
	}
}
