package com.pelrira.toomao.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelrira.toomao.BusinessActivity;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ZhaoShangActivity;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MySelfFragment extends Fragment implements View.OnClickListener,PlatformActionListener {
	private View parentView;
	private RelativeLayout id_my_my;
	private RelativeLayout id_my_open;
	private RelativeLayout id_my_account;
	private RelativeLayout id_my_setting;
	private RelativeLayout id_my_order;
	private RelativeLayout id_my_myatt;
	private RelativeLayout id_my_mybao;
	private LinearLayout id_my_unpayll;
	private LinearLayout id_my_unsendll;
	private LinearLayout id_my_unrecll;
	private RelativeLayout id_my_contactusrl;
	private ImageView id_my_portrait;
	private ImageView id_my_mymsg;
	private TextView id_my_nickname;
	private WaterDrop id_my_mydrop;
	private String token;
	SharedPreferencesHelper sp=null;
	private TextView id_my_sbtv;
	private RelativeLayout id_my_businessrl;
	private Activity activity;
	private TextView id_title_text;
	private RelativeLayout id_my_topbgrl;
	private View id_my_statusbg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_my, container, false);
		// The drag distance and explosion time for the draggable unread drop are set on the shared
		// CoverManager each time the view is created.
		CoverManager.getInstance().init(getContext());
		CoverManager.getInstance().setMaxDragDistance(500);
		CoverManager.getInstance().setExplosionTime(500);
		return parentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setClick();
	}
	private void initView() {
		sp=MyApplication.getApplicationInstance().sp;
		// The token is read once here. A null token means logged out, and every click check below
		// tests this cached value.
		token=sp.getValue("sessionToken");
		// Registration happens here, so this subscriber receives MySelfEvent from the time the
		// view is built.
		EventBus.getDefault().register(this);
		
		id_my_topbgrl = (RelativeLayout) parentView.findViewById(R.id.id_my_topbgrl);
		id_my_statusbg=parentView.findViewById(R.id.id_my_statusbg);
		
		id_title_text = (TextView) parentView.findViewById(R.id.id_title_text);
		id_my_sbtv=(TextView) parentView.findViewById(R.id.id_my_sbtv);
		id_my_mymsg=(ImageView) parentView.findViewById(R.id.id_my_mymsg);
		id_my_mydrop=(WaterDrop) parentView.findViewById(R.id.id_my_mydrop);
		id_my_businessrl=(RelativeLayout) parentView.findViewById(R.id.id_my_businessrl);
		
		
		gotheight();
		/** 拖拽未读列表的水滴 */
		if (sp.getValue("AllReaded").equals("true")) {
			id_my_mydrop.setVisibility(View.GONE);
		}else {
			id_my_mydrop.setVisibility(View.VISIBLE);
		}
		String shopId=sp.getValue("shop_id");
		String identify=sp.getValue("identify");
		// The business entry shows only when a shop id and an identify value both exist and the
		// identify value is neither "identify_fs" nor "identify_close". The "my" event applies the
		// same rule.
		if (shopId!=null&&identify!=null&&!"identify_fs".equals(identify)&&!"identify_close".equals(identify)) {
			id_my_businessrl.setVisibility(View.VISIBLE);
		}else {
			id_my_businessrl.setVisibility(View.GONE);
		}
		
		
		id_title_text.setText("我的");
		id_my_portrait = (ImageView) parentView.findViewById(R.id.id_my_portrait);
		id_my_nickname = (TextView) parentView.findViewById(R.id.id_my_nickname);
		id_my_my = (RelativeLayout) parentView.findViewById(R.id.id_my_my);
		id_my_open = (RelativeLayout) parentView.findViewById(R.id.id_my_open);
		
		id_my_order = (RelativeLayout) parentView.findViewById(R.id.id_my_order);
		
		id_my_unpayll=(LinearLayout)parentView.findViewById(R.id.id_my_unpayll);
		id_my_unsendll=(LinearLayout)parentView.findViewById(R.id.id_my_unsendll);
		id_my_unrecll=(LinearLayout)parentView.findViewById(R.id.id_my_unrecll);
		id_my_myatt = (RelativeLayout) parentView.findViewById(R.id.id_my_myatt);
		id_my_mybao = (RelativeLayout) parentView.findViewById(R.id.id_my_mybao);
		id_my_account = (RelativeLayout) parentView.findViewById(R.id.id_my_account);
		id_my_setting = (RelativeLayout) parentView.findViewById(R.id.id_my_setting);
		id_my_contactusrl=(RelativeLayout) parentView.findViewById(R.id.id_my_contactusrl);
		if (token == null) {
			id_my_sbtv.setVisibility(View.GONE);
			id_my_open.setVisibility(View.VISIBLE);
			id_my_nickname.setText("登录/注册");
			id_my_portrait.setImageResource(R.drawable.default_header);
		} else {
			id_my_sbtv.setVisibility(View.VISIBLE);
			id_my_nickname.setText(sp.getValue("nickname"));
			if (!Common.getInstance().isEmpty(sp.getValue("user_title_pic_url"))){
				MyApplication.getApplicationInstance().displayImg(sp.getValue("user_title_pic_url"), id_my_portrait);
			}else{
				id_my_portrait.setImageResource(R.drawable.default_header);
			}

		}
		// Having a shop hides the open-shop entry even when logged out.
		if (sp.getValue("shop_id")!=null) {
			id_my_open.setVisibility(View.GONE);
		}
	}

	private void setClick() {
		id_my_mymsg.setOnClickListener(this);
		id_my_my.setOnClickListener(this);
		id_my_open.setOnClickListener(this);
		
		id_my_order.setOnClickListener(this);
		id_my_myatt.setOnClickListener(this);
		id_my_mybao.setOnClickListener(this);
		id_my_account.setOnClickListener(this);
		id_my_setting.setOnClickListener(this);
		id_my_contactusrl.setOnClickListener(this);
		
		id_my_unpayll.setOnClickListener(this);
		id_my_unsendll.setOnClickListener(this);
		id_my_unrecll.setOnClickListener(this);
		id_my_businessrl.setOnClickListener(this);
	}
	/**沉浸式状态栏：顶部背景加上状态栏的高度*/
	private void gotheight() {
		if (Build.VERSION.SDK_INT>=19) {
			id_my_topbgrl.getLayoutParams().height=id_my_topbgrl.getLayoutParams().height+MyApplication.getApplicationInstance().getStatusBarHeight();
			
			id_my_statusbg.getLayoutParams().height=MyApplication.getApplicationInstance().getStatusBarHeight();
			
			id_my_statusbg.setAlpha(1);
		}else {
			id_my_statusbg.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.id_my_mymsg:
			MobclickAgent.onEvent(getContext(), "my_msg");
			// This entry checks Common.isLogin() rather than the cached token.
			if (!Common.getInstance().isLogin() && Common.getInstance().isNotFastClick()) {
				startActivity(new Intent(getContext(),LoginActivity.class));
				getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				return;
			}
			
			intent=new Intent(getContext(),ActivityChatList.class);
			break;
		case R.id.id_my_order:
			// Each protected entry sends a logged-out user to login and returns, so no page intent
			// reaches the launch step below.
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityOrderManager.class);
			// tabNum picks the starting tab of the order manager: 0 for all orders, then 1 to 3
			// for the unpaid, unsent and unreceived rows.
			intent.putExtra("tabNum", 0);
			break;
		case R.id.id_my_unpayll:
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityOrderManager.class);
			intent.putExtra("tabNum", 1);
			break;
		case R.id.id_my_unsendll:
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityOrderManager.class);
			intent.putExtra("tabNum", 2);
			break;
		case R.id.id_my_unrecll:
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityOrderManager.class);
			intent.putExtra("tabNum", 3);
			break;
		case R.id.id_my_my:
			MobclickAgent.onEvent(getContext(), "my_my");
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ChangeMyActivity.class);
			break;
		case R.id.id_my_account:
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityMyWallet.class);
			break;
		case R.id.id_my_myatt:
			if (token==null) {
				goLogin(intent);
				return;
			}
			/**我的关注*/
			intent=new Intent(getContext(),ActivityMyAtt.class);
			break;
        case R.id.id_my_mybao:
			if (token==null) {
				goLogin(intent);
				return;
			}
			intent=new Intent(getContext(),ActivityMyBao.class);
			break;
		case R.id.id_my_contactusrl:
			intent = new Intent(getContext(),ActivityContactUs.class);
			break;
			
		case R.id.id_my_setting:
			/**跳转到设置界面*/
			intent=new Intent(getContext(),MySettingActivity.class);
			break;
		case R.id.id_my_open:
			/**招商界面*/
			intent=new Intent(getContext(),ZhaoShangActivity.class);
			break;
		case R.id.id_my_businessrl:
			// This entry starts its page directly, without the fast-click guard applied to the
			// other entries.
			startActivity(new Intent(activity,BusinessActivity.class));
			activity.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
			break;
		default:
			break;
		}
		if (intent!=null) {
			// The fast-click guard drops repeated taps, so a quick double tap opens only one page.
			if (Common.getInstance().isNotFastClick()) {
				startActivity(intent);
				getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
			}
		}
	}

	private void goLogin(Intent intent) {
		// The same fast-click guard keeps a double tap from stacking two login screens.
		if ( Common.getInstance().isNotFastClick()) {
			startActivity(new Intent(getContext(),LoginActivity.class));
			getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
	}
	/**
	 * Handles MySelfEvent on the main thread after registration in initView. "my" refreshes
	 * everything from stored login and shop values, "clear" resets to the logged-out look, and any
	 * other message only refreshes the nickname and a 200x200 resized portrait.
	 */
	public void onEventMainThread(MySelfEvent event) {
		if (event.getMsg().equals("my")) {
			if (sp.getValue("shop_id")==null) {
				id_my_open.setVisibility(View.VISIBLE);
			}else {
				id_my_open.setVisibility(View.GONE);
			}
			String shop_id=sp.getValue("shop_id");
			String identify=sp.getValue("identify");
			if (shop_id!=null&&identify!=null&&!"identify_fs".equals(identify)&&!"identify_close".equals(identify)) {
				id_my_businessrl.setVisibility(View.VISIBLE);
			}else {
				id_my_businessrl.setVisibility(View.GONE);
			}
			
			// The cached token is reread here because the click checks use it to decide between a
			// page and the login screen.
			token = sp.getValue("sessionToken");
			
			id_my_sbtv.setVisibility(View.VISIBLE);
			id_my_nickname.setText(sp.getValue("nickname"));
			// In this branch the portrait is loaded whenever the stored value is non-null, unlike
			// the isEmpty check used elsewhere.
			if (sp.getValue("user_title_pic_url")!=null) {
				MyApplication.getApplicationInstance().displayImg(sp.getValue("user_title_pic_url"), id_my_portrait);
			}else {
				id_my_portrait.setImageResource(R.drawable.default_header);
			}
		} else if(event.getMsg().equals("clear")) {/**退出登录*/
			id_my_sbtv.setVisibility(View.GONE);
			id_my_open.setVisibility(View.VISIBLE);
			id_my_businessrl.setVisibility(View.GONE);
			token = sp.getValue("sessionToken");
			id_my_nickname.setText("登录/注册");
			id_my_portrait.setImageResource(R.drawable.default_header);
		}else {
			id_my_nickname.setText(sp.getValue("nickname"));
			if (!Common.getInstance().isEmpty(sp.getValue("user_title_pic_url"))){
				String dest=Common.getInstance().resizeUrl(sp.getValue("user_title_pic_url"), 200, 200);
				MyApplication.getApplicationInstance().displayImg(dest, id_my_portrait);
			}else{
				id_my_portrait.setImageResource(R.drawable.default_header);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MySelfFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySelfFragment");
	}
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	/**
	 * 显示隐藏水滴
	 *  */
	public void dropVis(boolean isVisi) {
		if (isVisi) {
			id_my_mydrop.setVisibility(View.VISIBLE);
		}else {
			id_my_mydrop.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		activity=context;
	}
	/**
	 * Returns the Activity kept by onAttach rather than a plain Context, so callers can call
	 * overridePendingTransition on it directly. It is whatever onAttach last stored.
	 */
	@Override
	public Activity getContext() {
		return activity;
	}
}
