/*
 * Shows a static open-shop screen whose title text is set in code and whose only wired control is
 * the back icon.
 */
package com.pelrira.toomao.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;

public class ActivityOpenShop extends SwipeBackActivity implements View.OnClickListener {
	private TextView id_title_text;
	private ImageView id_title_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openshop);
		initView();
		setClick();
	}

	private void initView() {
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_text.setText("我要开店");
	}
	
	private void setClick(){
		id_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			// The back icon goes through onBackPressed, so the icon and the system back key share
			// one exit path.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// An enter animation of 0 means the screen underneath returns with no animation.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
