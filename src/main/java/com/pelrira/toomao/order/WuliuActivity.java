package com.pelrira.toomao.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Logistics of one parcel: the courier code ("CompanyCode") and waybill number ("expressNo") the
 * order screens pass, and the tracking steps the server answers for them, newest first.
 */
public class WuliuActivity extends SwipeBackActivity {

	private TextView id_wuliu_company;
	private TextView id_wuliu_no;
	private TextView id_wuliu_tip;
	private ListView id_wuliu_lv;
	private String companyCode;
	private String expressNo;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** what 0: the answer (obj = courier name and steps); 1: no such parcel; 999: no answer. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Object[] ret = (Object[]) msg.obj;
				ArrayList<HashMap<String, String>> steps = (ArrayList<HashMap<String, String>>) ret[1];
				id_wuliu_company.setText("承运公司：" + ret[0]);
				id_wuliu_lv.setAdapter(new SimpleAdapter(WuliuActivity.this, steps, R.layout.item_wuliu,
						new String[] { "time", "context" },
						new int[] { R.id.id_wuliuitem_time, R.id.id_wuliuitem_context }));
				if (steps.size() > 0) {
					id_wuliu_tip.setVisibility(View.GONE);
				} else {
					id_wuliu_tip.setText("暂无物流信息");
				}
				break;
			case 1:
				id_wuliu_tip.setText("暂无物流信息");
				break;
			case 999:
				id_wuliu_tip.setText("无法连接服务器");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu);
		companyCode = getIntent().getStringExtra("CompanyCode");
		expressNo = getIntent().getStringExtra("expressNo");
		((TextView) findViewById(R.id.id_title_text)).setText("查看物流");
		((ImageView) findViewById(R.id.id_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id_wuliu_company = (TextView) findViewById(R.id.id_wuliu_company);
		id_wuliu_no = (TextView) findViewById(R.id.id_wuliu_no);
		id_wuliu_tip = (TextView) findViewById(R.id.id_wuliu_tip);
		id_wuliu_lv = (ListView) findViewById(R.id.id_wuliu_lv);
		id_wuliu_no.setText("运单编号：" + expressNo);
		if (NetUtils.isHttpConnected(this)) {
			id_wuliu_tip.setText("努力加载中...");
			ThreadUtils.newThread(new LoadTrackRunnable());
		} else {
			id_wuliu_tip.setText("请检查网络连接");
		}
	}

	/**
	 * GET exp/track → {"name": courier name, "results": [{"time": epoch ms, "context": step}]};
	 * 400 when the server knows no such parcel.
	 */
	class LoadTrackRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult result = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/exp/track?code=" + URLEncoder.encode(companyCode, "UTF-8")
								+ "&no=" + URLEncoder.encode(expressNo, "UTF-8"));
				if (result.getCode() == 200) {
					JSONObject json = new JSONObject(result.getBody());
					JSONArray results = json.getJSONArray("results");
					ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject step = results.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("time", mDateFormat.format(new Date(step.getLong("time"))));
						map.put("context", step.getString("context"));
						steps.add(map);
					}
					handler.sendMessage(handler.obtainMessage(0, new Object[] { json.getString("name"), steps }));
				} else if (result.getCode() == 400) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(999);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
