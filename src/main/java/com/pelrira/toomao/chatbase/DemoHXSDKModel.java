/*
 * Subclasses DefaultHXSDKModel with fixed settings: HX roster off, debug mode on, and the package
 * name as process name.
 */
package com.pelrira.toomao.chatbase;

import android.content.Context;

public class DemoHXSDKModel extends DefaultHXSDKModel 
{

	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}
	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}
	
	@Override
	public String getAppProcessName(){
		return context.getPackageName();
	}
}
