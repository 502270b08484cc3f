/*
 * Binds a list of RecAddInfo receiving addresses to list rows, showing name, contact, a formatted
 * address and a default marker. When selection mode is on, it also shows a check on the row whose
 * id matches the given one. Row controls open the edit screen, ask to confirm a delete, or ask the
 * server to make an address the default, and both network calls run on a new thread. A successful
 * delete is handled on the UI thread by removing the address from the local database and posting a
 * RecAddEvent, while the set-default outcome goes to the caller's Handler. refreshData swaps in a
 * new list and redraws.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RecAddEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

public class RecAddAdapter extends BaseAdapter {

	/**
	 * Backing list for every row; refreshData replaces it.
	 */
	private List<RecAddInfo> infos;
	Activity context;
	/**
	 * Overwritten with the row being bound on each getView call, so it holds only the last bound
	 * row; click listeners read their row from the view tag instead.
	 */
	private RecAddInfo info;
	private String curId;
	/**
	 * Id of the address to tick; read only when showSel is true, and an empty value ticks no row.
	 */
	private String selId;
	private boolean showSel;
	/**
	 * Caller's handler that receives the set-default outcome from SetDeafultRunnable, which runs
	 * on a background thread.
	 */
	private Handler handler;
	private SharedPreferencesHelper sp;

	public RecAddAdapter(List<RecAddInfo> infos, Activity context, String selId,
			boolean showSel, Handler handler) {
		this.infos = infos;
		this.context = context;
		this.selId = selId;
		this.showSel = showSel;
		this.handler = handler;
		sp=MyApplication.getApplicationInstance().sp;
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
		// The position doubles as the id, so ids are not stable once refreshData swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in a ViewHolder on the row's tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_recadd, null);
			holder = new ViewHolder();
			holder.id_recadd_name = (TextView) convertView
					.findViewById(R.id.id_recadd_name);
			holder.id_recadd_phone = (TextView) convertView
					.findViewById(R.id.id_recadd_phone);
			holder.id_recadd_add = (TextView) convertView
					.findViewById(R.id.id_recadd_add);
			holder.id_recadd_setdefultiv = (ImageView) convertView
					.findViewById(R.id.id_recadd_setdefultiv);
			holder.id_recadd_sel = (ImageView) convertView
					.findViewById(R.id.id_recadd_sel);
			holder.id_recadd_bianji = (TextView) convertView
					.findViewById(R.id.id_recadd_bianji);
			holder.id_recadd_editiv = (ImageView) convertView
					.findViewById(R.id.id_recadd_editiv);
			holder.id_recadd_del = (TextView) convertView
					.findViewById(R.id.id_recadd_del);
			holder.id_recadd_deliv = (ImageView) convertView
					.findViewById(R.id.id_recadd_deliv);
			holder.id_recadd_setdefulttv = (TextView) convertView
					.findViewById(R.id.id_recadd_setdefulttv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = infos.get(position);
		// Each time an active address is bound, it is also recorded as the default in the local
		// database; inactive rows only swap the icon.
		if (info.getIsActive().equals("1")) {
			holder.id_recadd_setdefultiv.setVisibility(View.VISIBLE);
			DbUtils.setRecvAddrAsDefault(context, info.getId());
			holder.id_recadd_setdefultiv
					.setImageResource(R.drawable.icon_recadd_defult);
		} else {
			holder.id_recadd_setdefultiv
					.setImageResource(R.drawable.icon_recadd_undefult);
		}

		if (showSel) {
			curId = info.getId();
			// An empty selId ticks nothing, otherwise only the row with the equal id is ticked.
			if (!Common.getInstance().isEmpty(selId) && curId.equals(selId)) {
				holder.id_recadd_sel.setVisibility(View.VISIBLE);
			} else {
				holder.id_recadd_sel.setVisibility(View.GONE);
			}
		}
		// Each clickable view carries its own row's info in its tag because the listeners fire
		// later, after the info field may point at another row.
		holder.id_recadd_bianji.setTag(info);
		holder.id_recadd_bianji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RecAddInfo tag = (RecAddInfo) v.getTag();
				goEdit(tag);
			}
		});
		holder.id_recadd_del.setTag(info);
		holder.id_recadd_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RecAddInfo tag = (RecAddInfo) v.getTag();
				delAdd(tag.getId());
			}
		});
		holder.id_recadd_setdefultiv.setTag(info);
		holder.id_recadd_setdefultiv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecAddInfo tag = (RecAddInfo) v.getTag();
				// Tapping an address that is already the default does nothing; otherwise the
				// request is sent only when the network is reachable.
				if(!tag.getIsActive().equals("1")){
					if (NetUtils.isHttpConnected(context)) {
						ThreadUtils.newThread(new SetDeafultRunnable(tag.getId()));
					} else {
						ToastUtils.showToast(context, "请检查网络连接");
					}
				}
			}
		});
		holder.id_recadd_setdefulttv.setTag(info);
		holder.id_recadd_setdefulttv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecAddInfo tag = (RecAddInfo) v.getTag();
				// Same behaviour as the icon above, so the text and the icon both set the default.
				if(!tag.getIsActive().equals("1")){
					if (NetUtils.isHttpConnected(context)) {
						ThreadUtils.newThread(new SetDeafultRunnable(tag.getId()));
					} else {
						ToastUtils.showToast(context, "请检查网络连接");
					}
				}
			}
		});
		
		holder.id_recadd_name.setText(info.getName());
		holder.id_recadd_phone.setText(info.getContact());
		// Special regions show no city or area; municipalities show no city
		if (info.getProvince().equals("澳门") || info.getProvince().equals("香港")
				|| info.getProvince().equals("台湾")) {
			holder.id_recadd_add.setText(info.getProvince() + info.getPlace());
		} else if (info.getProvince().equals("北京")
				|| info.getProvince().equals("上海")
				|| info.getProvince().equals("天津")
				|| info.getProvince().equals("重庆")) {
			holder.id_recadd_add.setText(info.getProvince() + info.getArea()
					+ info.getPlace());
		} else {
			// Any other province gets the full chain of province, city, area and place, joined
			// with no separator.
			holder.id_recadd_add.setText(info.getProvince() + info.getCity()
					+ info.getArea() + info.getPlace());
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so getView can rebind recycled rows.
	 */
	class ViewHolder {
		TextView id_recadd_name;
		TextView id_recadd_phone;
		TextView id_recadd_add;
		TextView id_recadd_bianji;
		TextView id_recadd_del;
		ImageView id_recadd_setdefultiv;
		ImageView id_recadd_sel;
		ImageView id_recadd_editiv;
		ImageView id_recadd_deliv;
		TextView id_recadd_setdefulttv;
	}

	/**
	 * Opens EditRecAddActivity in update mode with the whole RecAddInfo as a Serializable extra
	 * under "info"; the transition override follows startActivity so that it applies to this
	 * launch.
	 */
	final void goEdit(RecAddInfo info) {
		Intent intent = new Intent(context, EditRecAddActivity.class);
		intent.putExtra("type", "update");
		Bundle bundle=new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	/**
	 * Reuses the call dialog layout and relabels its message and confirm button; nothing is sent
	 * to the server until confirm is tapped.
	 */
	final void delAdd(final String recId) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.layout_call, null);
		LayoutParams param = new LayoutParams(ConvertUtils.dip2px(context, 260),
				ConvertUtils.dip2px(context, 110));
		dialog.setContentView(layout, param);
		dialog.show();
		TextView id_call_num = (TextView) layout.findViewById(R.id.id_call_num);
		id_call_num.setText("确认要删除该地址吗?");
		TextView id_call_cancel = (TextView) layout
				.findViewById(R.id.id_call_cancel);
		TextView id_call_con = (TextView) layout
				.findViewById(R.id.id_call_con);
		id_call_con.setText("确认");
		id_call_con.setTextColor(Color.RED);
		id_call_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		id_call_con.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the network check, so it closes even when the
				// request cannot be sent.
				dialog.dismiss();
				if (NetUtils.isHttpConnected(context)) {
					ThreadUtils.newThread(new DelRecAddRunnable(recId));
				} else {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(context, "请检查网络连接", 0).show();
				}
			}
		});
	}

	/**
	 * Sends a DELETE for one address id off the UI thread and reports the outcome back on the UI
	 * thread.
	 */
	class DelRecAddRunnable implements Runnable {
		String delId;

		public DelRecAddRunnable(String delId) {
			this.delId = delId;
		}

		@Override
		public void run() {
			try {
				RestResult delete = HttpDownloader.Instance().httpClientDelete(
						"https://api.shop.example/1.1/my/addresses/" + delId,
						context);
				// 200 removes the local copy and notifies listeners, 400 stays silent, and any
				// other code shows a connection error.
				if (delete.getCode() == 200) {
					// The toast, the local delete and the event post are all moved to the UI
					// thread because run() executes on a background thread.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "删除成功", 0).show();
							DbUtils.deleteRecvAddr(context, delId);
							EventBus.getDefault().post(new RecAddEvent("update"));
						}
					});
				} else if (delete.getCode() != 400) {
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "无法连接服务器,请稍候尝试重新连接",
									0).show();
						}
					});
				}
			} catch (Exception e) {
				// Exceptions are only printed, so the user sees no message when the request
				// throws.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends a PUT with no body to the address's active endpoint and passes the result to the
	 * handler rather than touching views.
	 */
	class SetDeafultRunnable implements Runnable {
		private String recId;

		public SetDeafultRunnable(String recId) {
			this.recId=recId;
		}
		@Override
		public void run() {
			try {
					RestResult restResult=HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/my/addresses/"+recId+"/active", null,
							context);
					Message msg=Message.obtain();
					// what 4: default address set, obj carries its id; 999: server error
					if(restResult.getCode()==200){
						msg.what=4;
						msg.obj=recId;
						handler.sendMessage(msg);
					}else if(restResult.getCode()!=400){
						handler.sendEmptyMessage(999);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * The old list object is cleared before the field is pointed at the new list, and the list
	 * view is redrawn only when the new list is non-null.
	 */
	public void refreshData(List<RecAddInfo> infos) {
		this.infos.clear();
		this.infos = infos;
		if (this.infos != null) {
			notifyDataSetChanged();
		}
	}
}
