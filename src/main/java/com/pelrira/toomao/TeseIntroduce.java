/*
 * Lets the user edit an introduction text that is handed in and out through the text slot of the
 * shared Common instance. On create, any pending text in that slot is loaded into the edit box and
 * the slot is then cleared. Saving writes the edited text back to the slot, hides the keyboard,
 * posts a BaobeiEeitEvent tagged "introduce" on EventBus and closes the screen. The back arrow and
 * the hardware back key only close the screen, with the same slide-out animation.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.BaobeiEeitEvent;
import com.pelrira.toomao.tools.SoftKeyboardUtils;

/**
 * 特产介绍
 */
public class TeseIntroduce extends BaseActivity{
	
	ImageView backBt = null;
	TextView saveBt = null;
	EditText introduceEdit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tese_introduce_activity);
		
		backBt = (ImageView)findViewById(R.id.back);
		saveBt = (TextView)findViewById(R.id.saveBt);
		introduceEdit = (EditText)findViewById(R.id.tese_text);
		
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
		saveBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = introduceEdit.getText().toString();
				SoftKeyboardUtils.hideSoftKeyBoard(introduceEdit, TeseIntroduce.this);
				// The text is stored before the event is posted, so it is already in Common when
				// any receiver of the event runs.
				Common.getInstance().setText(content);
				
				EventBus.getDefault().post(new BaobeiEeitEvent("introduce"));
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
		// Clearing the slot after loading leaves it empty until save writes the edited text back.
		if(Common.getInstance().getText() != null){
			introduceEdit.setText(Common.getInstance().getText());
			Common.getInstance().setText(null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		// Returns true for every key, so keys other than back are consumed here and never reach
		// the superclass.
		return true;
	}
}
