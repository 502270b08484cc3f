/*
 * Lets the user file or edit a refund request for one order, reading the order id, amount and
 * source screen from the launching Intent and showing the amount with a required-reason field. On
 * commit it posts the amount and trimmed reason as JSON from a worker thread. A 200 reply posts
 * three list-refresh events, opens ActivityRefundInfo for the same order and closes this screen. A
 * 400 reply shows nothing, and any other code shows a server-error toast.
 */
package com.pelrira.toomao.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.SearchAllEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;

public class ActivityRefund  extends SwipeBackActivity implements View.OnClickListener{

	private ImageView id_title_back;
	private TextView id_title_title;
	private TextView id_refund_sqmoney;
	private TextView id_refund_refundmoney;
	private TextView id_refund_instruction;
	private EditText id_refund_instructionet;
	private TextView id_refund_commit;
	private Intent passIntent;
	String orderId;
	private String refundMoney;
	private String refundReson;
	private Gson gson;
	private Message msg;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_info);
		initView();
		setClick();
	}

	private void initView() {
		gson = new Gson();
		msg = Message.obtain();
		passIntent = getIntent();
		orderId= passIntent.getStringExtra("orderId");
		refundMoney= passIntent.getStringExtra("refundMoney");
		from= passIntent.getStringExtra("from");
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_title = (TextView) findViewById(R.id.id_title_title);
		id_refund_sqmoney = (TextView) findViewById(R.id.id_refund_sqmoney);
		id_refund_instruction = (TextView) findViewById(R.id.id_refund_instruction);
		// Html.fromHtml renders the leading asterisk in red, marking both labels as required
		// fields.
		id_refund_sqmoney.setText(Html.fromHtml("<font color=\"#ff0000\">*</font>退款金额"));
		id_refund_instruction.setText(Html.fromHtml("<font color=\"#ff0000\">*</font>退款说明"));
		// Only the "refundInfo" source retitles the screen as editing an existing request; any
		// other value keeps the layout's default title.
		if(from.equals("refundInfo")){
			id_title_title.setText("修改退款申请");
		}
		id_refund_refundmoney = (TextView) findViewById(R.id.id_refund_refundmoney);
		id_refund_refundmoney.setText("￥"+refundMoney);
		id_refund_instructionet = (EditText) findViewById(R.id.id_refund_instructionet);
		id_refund_commit = (TextView) findViewById(R.id.id_refund_commit);
	}

	private void setClick() {
		id_refund_commit.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
		case R.id.id_refund_commit:
			// The click throttle check gates the whole submit path, so a tap it rejects neither
			// validates nor sends anything.
			if(Common.getInstance().isNotFastClick()){
				refundReson = id_refund_instructionet.getText().toString().trim();
				// The text is trimmed first, so a reason made only of spaces counts as empty and
				// stops here with a toast.
				if(refundReson.equals("")){
					ToastUtils.showToast(ActivityRefund.this, "请填写退款理由");
					break;
				}
				if(NetUtils.isHttpConnected(ActivityRefund.this)){
					// The request runs off the main thread and reads the refundMoney and
					// refundReson fields set above.
					ThreadUtils.newThread(new RefundRunnable());
				}else {
					ToastUtils.showToast(ActivityRefund.this, "请检查网络连接");
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	class RefundRunnable implements Runnable{

		@Override
		public void run() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The amount travels as a string extra and is parsed here, so "12.50" is sent as the
			// JSON number 12.5.
			map.put("amount", Double.parseDouble(refundMoney));
			map.put("reason", refundReson);
			String json = gson.toJson(map);
			String url = "https://api.store.example/1.1/orders/" + orderId + "/refund";
			RestResult result = HttpDownloader.Instance().httpClientPost(url,json,ActivityRefund.this);
			// This runs on a worker thread, so every view change, toast and navigation goes
			// through runOnUiThread.
			if(result.getCode()==200){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// These events make the order list screens reload; FragmentOrderAll
						// re-fetches its first page on OrderAllEvent.
						EventBus.getDefault().post(new OrderAllEvent(""));
						EventBus.getDefault().post(new OrderUnSendEvent(""));
						EventBus.getDefault().post(new SearchAllEvent(""));
						ToastUtils.showToast(ActivityRefund.this, "退款申请成功!");
						Intent intent = new Intent(ActivityRefund.this,ActivityRefundInfo.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
						// The form finishes after starting the info screen, so Back from there
						// does not return to it.
						finish();
					}
				});
			}else if(result.getCode()!=400){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToast(ActivityRefund.this, "无法连接服务器");
					}
				});
			}
		}
	}
}
