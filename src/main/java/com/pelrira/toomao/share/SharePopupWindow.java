/*
 * Builds a full-width popup from a layout with a WeChat row and a cancel row. initShareParams must
 * run before the WeChat row is tapped, because share sends whatever shareParams holds at that
 * moment. showShareWindow only configures the popup; a showAtLocation call shows it. A tap on
 * WeChat gets the platform from ShareSDK, attaches the action listener, starts the share and
 * closes the popup.
 */
package com.pelrira.toomao.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelrira.toomao.R;

/**
 * Bottom sheet listing the share platforms (WeChat friends) and a cancel button. Picking a
 * platform shares the ShareModel given to initShareParams as a web page through that platform;
 * the PlatformActionListener hears the outcome.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * The constructor's context is the one used for ShareSDK.getPlatform; the context passed to
	 * showShareWindow is used only to inflate the layout.
	 */
	private final Context context;
	private PlatformActionListener platformActionListener;
	/**
	 * Replaced on every initShareParams call.
	 */
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/** Takes what to share. */
	public void initShareParams(ShareModel model) {
		shareParams = new Platform.ShareParams();
		shareParams.setTitle(model.getTitle());
		shareParams.setText(model.getText());
		shareParams.setUrl(model.getUrl());
		shareParams.setImageUrl(model.getImageUrl());
		// Sent as a web page share, so the link is the main content and title, text and image
		// describe it.
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
	}

	/** Builds the sheet; showAtLocation then shows it. A tap outside it closes it. */
	public void showShareWindow(Context context) {
		// Inflated with no parent, so the layout root's size attributes do not apply; setWidth and
		// setHeight below set the size instead.
		View view = LayoutInflater.from(context).inflate(R.layout.share_popup_window, null);
		view.findViewById(R.id.share_popup_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(Wechat.NAME);
			}
		});
		view.findViewById(R.id.share_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable; PopupWindow depends on having one for outside taps
		// and the back key to close it on older Android releases.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	private void share(String platformName) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// The listener is attached again on each share; if none was set, no outcome is reported.
		platform.setPlatformActionListener(platformActionListener);
		platform.share(shareParams);
		// Closes right after starting the share, without waiting for the result.
		dismiss();
	}
}
