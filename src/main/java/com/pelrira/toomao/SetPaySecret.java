/*
 * Runs the first step of choosing a six-character payment code, mirroring each typed character as
 * a dot image. A text watcher on the edit field maps the current text length to a dot count
 * through showDian. When the length reaches six, showDian starts SetPaySecretConfirm and hands
 * over the typed text as the "secret" extra. Tapping the surrounding frame focuses the edit field
 * and raises the soft keyboard, so the user can start typing from anywhere in the frame.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.tools.SoftKeyboardUtils;

public class SetPaySecret extends BaseActivity{
	
	/**
	 * Tappable area around the code display; its click listener is set up in initViews.
	 */
	RelativeLayout inputFrame = null;
	EditText inputEdit = null;
	/**
	 * Six dot images, one per entered character, revealed left to right by showDian.
	 */
	ImageView dian1 = null;
	ImageView dian2 = null;
	ImageView dian3 = null;
	ImageView dian4 = null;
	ImageView dian5 = null;
	ImageView dian6 = null;
	
	TextView titleText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView; requesting it afterwards
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_pay_secret);
		// initViews must run before initDatas, because initDatas uses titleText and inputEdit,
		// which are only assigned in initViews.
		initViews();
		initDatas();
	}
	
	private void initViews(){
		inputFrame = (RelativeLayout) findViewById(R.id.input_layout);
		inputEdit = (EditText) findViewById(R.id.secret_edit);
		titleText = (TextView) findViewById(R.id.suggest_text);
		
		dian1 = (ImageView) findViewById(R.id.dian1);
		dian2 = (ImageView) findViewById(R.id.dian2);
		dian3 = (ImageView) findViewById(R.id.dian3);
		dian4 = (ImageView) findViewById(R.id.dian4);
		dian5 = (ImageView) findViewById(R.id.dian5);
		dian6 = (ImageView) findViewById(R.id.dian6);
		
		// The field is focused before the keyboard is shown so that keystrokes go into inputEdit.
		inputFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.requestFocus();
				SoftKeyboardUtils.showSoftKeyBoard(inputEdit, SetPaySecret.this);
			}
		});
	}
	
	private void initDatas(){
		titleText.setText("请设置土冒支付密码，用于支付验证");
		
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each branch passes the text length straight to showDian. A length above six
				// matches no branch, so the dots keep their last state and no new screen opens.
				// For example, typing a third character gives length 3, and showDian(3) shows
				// dian1 to dian3.
				if(inputEdit.getText().toString().length() == 0){
					showDian(0);
				}else if(inputEdit.getText().toString().length() == 1){
					showDian(1);
				}else if(inputEdit.getText().toString().length() == 2){
					showDian(2);
				}else if(inputEdit.getText().toString().length() == 3){
					showDian(3);
				}else if(inputEdit.getText().toString().length() == 4){
					showDian(4);
				}else if(inputEdit.getText().toString().length() == 5){
					showDian(5);
				}else if(inputEdit.getText().toString().length() == 6){
					showDian(6);
				}
			}
		});
	}
	
	/**
	 * Shows the first dianNum dots and hides the rest; any value outside 0 to 6 changes nothing.
	 * The value 6 also opens the confirm screen, so reaching six characters is the only trigger
	 * for moving on.
	 */
	final void showDian(int dianNum){
		if(dianNum == 0){
			dian1.setVisibility(View.GONE);
			dian2.setVisibility(View.GONE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 1){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.GONE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 2){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 3){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 4){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 5){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.VISIBLE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 6){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.VISIBLE);
			dian6.setVisibility(View.VISIBLE);
			
			// The text is read at the moment the sixth character arrives;
			// SetPaySecretConfirm.initDatas reads it back under the same key "secret".
			Intent intent = new Intent(this, SetPaySecretConfirm.class);
			Bundle bundle = new Bundle();
			bundle.putString("secret", inputEdit.getText().toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
