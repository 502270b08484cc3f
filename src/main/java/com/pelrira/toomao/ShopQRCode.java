/*
 * Shows the shop's QR code, built from the shop URL stored locally, along with the shop logo, name
 * and up to three certification labels. A share button opens a SharePopupWindow filled from the
 * same shop info. initViews loads everything once from onCreate and keeps shopInfo in a field so
 * the click handler can reuse it. The back button and the back key both finish with the same
 * slide-out animation.
 */
package com.pelrira.toomao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.tools.QRCodeUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;

public class ShopQRCode extends SwipeBackActivity{
	
	ImageView backBt = null;
	ImageView shareBt = null;
	
	ImageView qrImg = null;
	
	/**
	 * Set in initViews; stays null if DbUtils.getShopAllInfo throws.
	 */
	MyShopInfo shopInfo = null;
	
	ImageView shopTitleImg = null;
	TextView shopName = null;
	SharedPreferencesHelper sp = null;
	
	Handler handler = null;
	
	LinearLayout renzhengLayout = null;
	TextView youjiText = null;
	TextView lvseText = null;
	TextView wuhaiText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_qr_code_activity);
		
		initViews();
		
	}
	
	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		shareBt = (ImageView) findViewById(R.id.shareBt);
		qrImg = (ImageView) findViewById(R.id.erweima_img);
		shopTitleImg = (ImageView) findViewById(R.id.shop_img);
		shopName = (TextView) findViewById(R.id.shop_title);
		renzhengLayout = (LinearLayout) findViewById(R.id.renzheng_layout);
		youjiText = (TextView) findViewById(R.id.youji_text);
		lvseText = (TextView) findViewById(R.id.lvse_text);
		wuhaiText = (TextView) findViewById(R.id.wuhai_text);
		sp = MyApplication.getApplicationInstance().sp;
		
		handler = new Handler();
		
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		shareBt.setOnClickListener(onButtonClick);
		
		// Any failure in this block, from loading the shop info through setting the labels, jumps
		// to the catch, which only retries the QR code.
		try {
			shopInfo = DbUtils.getShopAllInfo(this);
			String strContent = shopInfo.getShopUrl();
			Bitmap qrBitmap = QRCodeUtils.createQRCode(strContent);
			qrImg.setImageBitmap(qrBitmap);
			MyApplication.getApplicationInstance().displayRoundImg(shopInfo.getLogo(), shopTitleImg);
			shopName.setText(shopInfo.getName());
			
			String organicText = shopInfo.getOrganic();
			String greenText = shopInfo.getGreen();
			String harmessText = shopInfo.getHarmless();
			
			// The label row is shown when at least one field equals "2", and each label is visible
			// only for its own field. Example: organic "2", green "1", harmless null gives a
			// visible row with only youjiText shown. "2".equals(null) is false, so null fields
			// simply hide their label.
			if ("2".equals(organicText)||"2".equals(greenText)||"2".equals(harmessText)) {
				
				renzhengLayout.setVisibility(View.VISIBLE);
				if ("2".equals(organicText)) {
					youjiText.setVisibility(View.VISIBLE);
				}else {
					youjiText.setVisibility(View.GONE);
				}
				if ("2".equals(greenText)) {
					lvseText.setVisibility(View.VISIBLE);
				}else {
					lvseText.setVisibility(View.GONE);
				}
				if ("2".equals(harmessText)) {
					wuhaiText.setVisibility(View.VISIBLE);
				}else {
					wuhaiText.setVisibility(View.GONE);
				}
			}else {
				renzhengLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// The fallback draws only the QR code; a second failure is swallowed and the image
			// stays empty.
			try {
				Bitmap qrBitmap = QRCodeUtils.createQRCode(shopInfo.getShopUrl());
				qrImg.setImageBitmap(qrBitmap);
			} catch (Exception e2) {
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the exit animation, then still passes the key to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class OnButtonClick implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
			else if (v == shareBt) {
				SharePopupWindow sharePopupWindow = new SharePopupWindow(ShopQRCode.this);
				// Only a completed share gives feedback, a toast; errors and cancels are ignored.
				sharePopupWindow.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						ToastUtils.showToast(ShopQRCode.this, "分享成功");
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
					}
				});
				
				if (shopInfo == null) {
					return;
				}
				ShareModel model = new ShareModel();
				// Uses shopInfo loaded in initViews; nothing is shared if that load failed.
				model.setImageUrl(shopInfo.getLogo());
				model.setText(shopInfo.getDesc());
				model.setTitle(shopInfo.getName());
				model.setUrl(shopInfo.getShopUrl());
				sharePopupWindow.initShareParams(model);
				sharePopupWindow.showShareWindow(ShopQRCode.this);
				sharePopupWindow.setFocusable(true);
				// A fresh copy of main_activity is inflated with no parent and used as the anchor
				// for the popup and as the view passed to backgroundAlpha.
				View parentView = LayoutInflater.from(ShopQRCode.this).inflate(R.layout.main_activity, null);
				sharePopupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Passes alpha 0.5 for the background while the share window is open.
				Common.getInstance().backgroundAlpha(parentView, 0.5f, ShopQRCode.this);
			}
		}
	}
	
}
