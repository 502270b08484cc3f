/*
 * Configures the SDK model: roster unused, debug mode on, and the app's package name reported as
 * its process name.
 */
package com.pelrira.toomao.chat;

import android.content.Context;

/**
 * Demo的UserModel
 * 
 */
public class DemoHXSDKModel extends DefaultHXSDKModel {
	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}
	@Override
	public boolean getUseHXRoster() {
		return false;
	}
	
	@Override
	public boolean isDebugMode(){
		return true;
	}
	
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}
}
