/*
 * Applies the results of EditRecAddActivity's background requests on the UI thread. It updates the
 * local address store through DbUtils, posts RecAddEvent to EventBus listeners and closes the
 * activity. It reads and writes the activity's info, from and dialog fields directly.
 */
package com.pelrira.toomao.my;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ConfirmOrderEvent;
import com.pelrira.toomao.eventbus_event.RecAddEvent;

class EditRecAddHandler extends Handler{

		final EditRecAddActivity activity;

		EditRecAddHandler(EditRecAddActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// New address: if the local store holds none yet, it is marked as the default before
			// saving.
			case 0:
				EventBus.getDefault().post(new RecAddEvent("update"));
				activity.info = (RecAddInfo) msg.obj;
				if (DbUtils.getAllRecvAddrs(activity).size() < 1) {
					activity.info
							.setIsActive("1");
				}
				DbUtils.saveReceiveAddr(activity, activity.info);
				if (activity.from != null) {
					EventBus.getDefault().post(new ConfirmOrderEvent(activity.info));
				}
				break;
			case 1:
				Toast.makeText(activity, "成功修改", Toast.LENGTH_SHORT)
						.show();
				activity.info = (RecAddInfo) msg.obj;
				// Deleting the stored row by id before saving replaces the old copy.
				DbUtils.deleteRecvAddr(activity, activity.info.getId());
				DbUtils.saveReceiveAddr(activity, activity.info);
				EventBus.getDefault().post(new RecAddEvent("update"));
				break;
			case 3:
				Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT)
						.show();
				DbUtils.deleteRecvAddr(activity, activity.info.getId());
				EventBus.getDefault().post(new RecAddEvent("update"));
				break;
			case 4:
				Toast.makeText(activity, "修改默认成功", Toast.LENGTH_SHORT)
						.show();
				DbUtils.setRecvAddrAsDefault(activity, activity.info.getId());
				EventBus.getDefault().post(new RecAddEvent("update"));
				// onBackPressed already finishes with the slide-out animation, so returning here
				// skips the shared close below.
				activity.onBackPressed();
				return;
			case 999:
				Toast.makeText(activity, "无法连接服务器,请稍候尝试重新连接",
						Toast.LENGTH_SHORT).show();
				// Returning here leaves the form open so the user can submit again.
				activity.dialog.dismiss();
				return;
			case 888:
				Toast.makeText(activity, "获取数据失败,请尝试刷新", Toast.LENGTH_SHORT)
						.show();

			}
			// Every case except 4 and 999 reaches here, including 888 and any unknown code.
			activity.dialog.dismiss();
			activity.finish();
			activity.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
		}
	}
