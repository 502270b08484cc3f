/*
 * Shows the about screen: the installed version name read from PackageManager, two rows that open
 * WebViewActivity on the site's home and feature pages, and a row that opens Common's call prompt
 * for the service number. The back arrow and system back share one finish-and-slide-out exit.
 */
package com.pelrira.toomao.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.WebViewActivity;
import com.pelrira.toomao.common.Common;

public class ActivityAboutFirst extends SwipeBackActivity implements View.OnClickListener{

	private ImageView id_title_back;
	private TextView id_title_text;
	private TextView id_aboutfirst_version;
	private RelativeLayout id_aboutfirst_gowebrl;
	private RelativeLayout id_aboutfirst_goaboutrl;
	private RelativeLayout id_aboutfirst_callrl;
	private PackageManager pm;
	private PackageInfo pi;
	private String versionName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_first);
		initView();
		setClick();
	}

	private void initView() {
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		
		id_title_text.setText("关于小店");
		
		id_aboutfirst_version = (TextView) findViewById(R.id.id_aboutfirst_version);
		try {
			
			pm = getPackageManager();
			// Flags 0 are enough because only versionName is read; if NameNotFoundException is
			// thrown, the label keeps its layout text.
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			id_aboutfirst_version.setText("小店 "+versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		id_aboutfirst_gowebrl = (RelativeLayout) findViewById(R.id.id_aboutfirst_gowebrl);
		id_aboutfirst_goaboutrl = (RelativeLayout) findViewById(R.id.id_aboutfirst_goaboutrl);
		id_aboutfirst_callrl = (RelativeLayout) findViewById(R.id.id_aboutfirst_callrl);
	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_aboutfirst_gowebrl.setOnClickListener(this);
		id_aboutfirst_goaboutrl.setOnClickListener(this);
		id_aboutfirst_callrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
		case R.id.id_aboutfirst_gowebrl:
			// Both web rows pass url and title extras to WebViewActivity; only the url differs
			// between them.
			it = new Intent(this,WebViewActivity.class);
			it.putExtra("url", "http://www.shopapp.example");
			it.putExtra("title", "小店");
			break;
		case R.id.id_aboutfirst_goaboutrl:
			it = new Intent(this,WebViewActivity.class);
			it.putExtra("url", "http://www.shopapp.example/html/function-introduction.html");
			it.putExtra("title", "小店");
			break;
		// The call row leaves it null, so it skips the navigation block below.
		case R.id.id_aboutfirst_callrl:
			Common.getInstance().showCall(this, "400- 000- 0000");
			break;
		}
		// Only the web rows set it; startActivity is also skipped when isNotFastClick returns
		// false.
		if(it != null && Common.getInstance().isNotFastClick()) {
			startActivity(it);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	
	/**
	 * The back arrow routes here too, so both exits finish with no enter animation and the
	 * slide-out-to-right exit.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
