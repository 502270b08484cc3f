/*
 * Feature-introduction screen with a title bar and two tabs, shop and personal. Tapping a tab
 * turns its label red, shows its underline, hides the other tab's underline and swaps the picture
 * below. The title back button and the system back key both close the screen with the same
 * slide-out-to-right animation.
 */
package com.pelrira.toomao.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView id_title_text;
	private Button id_title_back,id_title_share;
	
	private RelativeLayout id_about_shoprl,id_about_perrl;
	private TextView id_about_shop,id_about_per;
	private View id_about_shopview,id_about_perview;
	private ImageView id_about_iv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initView();
		setClick();
		
	}

	private void initView() {
		
		// 标题栏设置 start
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
		id_title_text.setText("功能介绍");// 标题栏名字
		// The share button is hidden and setClick gives it no listener, so the title bar offers
		// only back.
		id_title_share.setVisibility(View.GONE); // 右边的按钮不要显示
		// 标题栏设置 end	
		
		id_about_shoprl = (RelativeLayout) findViewById(R.id.id_about_shoprl);
		id_about_shop = (TextView) findViewById(R.id.id_about_shop);
		id_about_shopview = (View) findViewById(R.id.id_about_shopview);
		id_about_perrl = (RelativeLayout) findViewById(R.id.id_about_perrl);
		id_about_per = (TextView) findViewById(R.id.id_about_per);
		id_about_perview = (View) findViewById(R.id.id_about_perview);
		id_about_iv = (ImageView) findViewById(R.id.id_about_iv);
	}
	
	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_about_shoprl.setOnClickListener(this);
		id_about_perrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One click handler serves the back button and both tab rows, and it chooses a branch by
		// view id.
		switch (v.getId()) {
		case R.id.id_title_back:
			this.finish();
			// Enter animation 0 keeps the screen underneath still while this one slides out to the
			// right; this must follow finish to apply to that exit.
			AboutActivity.this.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_about_shoprl:
			// Each tab branch sets the colors and underlines of both tabs, so exactly one tab ends
			// up highlighted whatever was shown before.
			id_about_shop.setTextColor(Color.parseColor("#b41800"));
			id_about_shopview.setVisibility(View.VISIBLE);
			id_about_per.setTextColor(Color.parseColor("#000000"));
			id_about_perview.setVisibility(View.GONE);
			id_about_iv.setImageResource(R.drawable.jieshao1);
			
			break;
		case R.id.id_about_perrl:
			id_about_shop.setTextColor(Color.parseColor("#000000"));
			id_about_shopview.setVisibility(View.GONE);
			id_about_per.setTextColor(Color.parseColor("#b41800"));
			id_about_perview.setVisibility(View.VISIBLE);
			id_about_iv.setImageResource(R.drawable.jieshao2);
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed () {
		// super is not called, so back closes the screen with the same exit animation as the title
		// back button and not the default one.
		this.finish();
		AboutActivity.this.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

}
