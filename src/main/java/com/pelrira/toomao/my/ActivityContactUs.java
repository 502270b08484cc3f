/*
 * Shows contact options. A tap on the phone row opens Common's call prompt, on the feedback row it
 * opens the application's feedback screen, and on the email row it opens a mail-app chooser. Long
 * presses on the WeChat and email rows copy the account name or the address to the clipboard. The
 * WeChat row has only a long-press listener, so a plain tap on it does nothing.
 */
package com.pelrira.toomao.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.common.Common;

public class ActivityContactUs extends SwipeBackActivity implements View.OnClickListener,View.OnLongClickListener{

	private ImageView id_title_back;
	private RelativeLayout id_contactus_phonerl;
	private RelativeLayout id_contactus_wechatrl;
	private RelativeLayout id_contactus_emailrl;
	private RelativeLayout id_contactus_feedbackrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		initView();
		setClick();
	}

	private void initView() {
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_contactus_phonerl = (RelativeLayout) findViewById(R.id.id_contactus_phonerl);
		id_contactus_wechatrl = (RelativeLayout) findViewById(R.id.id_contactus_wechatrl);
		id_contactus_emailrl = (RelativeLayout) findViewById(R.id.id_contactus_emailrl);
		id_contactus_feedbackrl = (RelativeLayout) findViewById(R.id.id_contactus_feedbackrl);
	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_contactus_phonerl.setOnClickListener(this);
		// The email row gets both listeners: a tap composes a mail and a long press copies the
		// address.
		id_contactus_wechatrl.setOnLongClickListener(this);
		id_contactus_emailrl.setOnLongClickListener(this);
		id_contactus_feedbackrl.setOnClickListener(this);
		id_contactus_emailrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
		case R.id.id_contactus_phonerl:
			Common.getInstance().showCall(this, "400- 000- 0000");
			break;
		case R.id.id_contactus_feedbackrl:
			MyApplication.getApplicationInstance().goToFeedbackActivity(this, "FEEDBACK_CUSTOM_ID");
			break;
		case R.id.id_contactus_emailrl:
			
			// ACTION_SENDTO with a mailto URI lets only apps that handle mailto answer; the same
			// address is also added as CC, and the subject and body start empty.
			Uri uri = Uri.parse("mailto:contact@shopapp.example");
			String[] email = {"contact@shopapp.example"};
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
			intent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
			intent.putExtra(Intent.EXTRA_TEXT, ""); // 正文
			// The chooser makes the user pick the mail app each time, under the given title.
			startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			
			break;
		}
	}
	
	/**
	 * Finishes with no enter animation and a slide out to the right; the title back arrow calls
	 * this too.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Uses the older android.text.ClipboardManager, hence the deprecation suppression; its setText
	 * puts plain text on the clipboard.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onLongClick(View v) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		switch (v.getId()) {
		case R.id.id_contactus_wechatrl:
			ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText("shopapp_service");
			Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.id_contactus_emailrl:
			ClipboardManager copyemail = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			copyemail.setText("contact@shopapp.example");
			Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();;
			
			break;
		}
		// Returning true consumes the long press, so no click fires after it, which matters for
		// the email row because it also has a click listener.
		return true;
	}
}
