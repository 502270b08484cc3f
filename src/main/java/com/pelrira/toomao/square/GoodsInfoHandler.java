package com.pelrira.toomao.square;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.NewGoodInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsRefreshEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.tools.ToastUtils;

/**
 * Updates the goods screen on the handler's thread according to msg.what codes.
 */
class GoodsInfoHandler extends Handler {
	final ActivityGoodsInfo activity;

	GoodsInfoHandler(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 110 delivers loaded goods data; content is revealed only when the loading view is still
		// visible.
		case 110:
			try {
				activity.goodInfo = (NewGoodInfo) msg.obj;
				activity.initGoodsInfo();
				if (activity.id_nonet_loading.getVisibility() == View.VISIBLE) {
					activity.id_nonet_nonet.setVisibility(View.GONE);
					activity.id_nonet_loading.setVisibility(View.GONE);
					activity.id_goodsinfo_svcontent.setVisibility(View.VISIBLE);
					activity.id_goodsinfo_botcontent.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any failure while binding the data is only printed, leaving the screen as it
				// was.
				e.printStackTrace();
			}
			break;
		// 999 is a connection failure; the error view is shown unless it is already up and loading
		// is hidden.
		case 999:
			if (activity.id_nonet_loading.getVisibility() == View.VISIBLE
					|| activity.id_nonet_nonet.getVisibility() == View.GONE) {
				activity.id_nonet_nonet.setVisibility(View.VISIBLE);
				activity.id_nonet_loading.setVisibility(View.GONE);
				activity.id_goodsinfo_botcontent.setVisibility(View.GONE);
				activity.id_goodsinfo_svcontent.setVisibility(View.GONE);
				activity.noDataView("无法连接服务器", R.drawable.icon_no_net);
			}
			// The toast shows on every failure, even when the views are unchanged.
			Toast.makeText(activity, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
			break;
		case 888:
			Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show();
			break;
		// 111 and 112 reflect follow and unfollow results in the icon, label and goodInfo, and
		// broadcast a refresh.
		case 111:
			// 关注成功
			EventBus.getDefault().post(new GoodsRefreshEvent(""));
			Common.getInstance().setAttAnimation(R.drawable.attention_selected, activity.id_goodsinfo_attimg);
			// Assumes goodInfo was already set by a 110 message; otherwise this throws.
			activity.goodInfo.setIsAttention("1");
			activity.id_goodsinfo_atttv.setText("已关注");
			Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
			break;
		case 112:
			// 取消关注
			EventBus.getDefault().post(new GoodsRefreshEvent(""));
			Common.getInstance().setAttAnimation(R.drawable.icon_att_black, activity.id_goodsinfo_attimg);
			activity.goodInfo.setIsAttention("0");
			activity.id_goodsinfo_atttv.setText("关注");
			Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
			break;
		// 9 announces a successful cart add to other listeners.
		case 9:
			// 添加购物车
			EventBus.getDefault().post(new ShoppingCarEvent("sdf"));
			ToastUtils.showToast(activity, "添加购物车成功!");
			break;
		// 3 carries screen width in arg1 and bottom height in arg2 for the image pager.
		case 3:
			// 设置图片
			int screenWidth = msg.arg1;
			int shangJiaDibuHeight = msg.arg2;
			activity.initAdvPager(screenWidth, shangJiaDibuHeight);
			break;
		}
	}
}
