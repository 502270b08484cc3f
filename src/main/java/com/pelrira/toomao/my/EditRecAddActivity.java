/*
 * Shows a form that adds a new delivery address or edits an existing one, picked by the "type"
 * extra: "insert" adds, any other value edits. When editing, initView fills the form from the
 * serialized RecAddInfo extra. onClick checks the input and starts one of two background
 * runnables, which send the address as JSON with POST or PUT. The runnables report through
 * EditRecAddHandler, which stores the result, posts events and closes the screen. The region comes
 * back through the shared Common singleton in onNewIntent, which also sets the cityCode that
 * submit requires.
 */
package com.pelrira.toomao.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.AddressActivity1Setting;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑收货地址或者添加新的收货地址
 */
public class EditRecAddActivity extends SwipeBackActivity implements View.OnClickListener {
	private ImageView id_title_back; // 返回按钮
	private TextView id_title_text; // 标题内容
	private EditText id_edit_name; // 收货人姓名
	private EditText id_edit_phone; // 收货人手机
	private EditText id_edit_detail; // 详细地址
	private RelativeLayout id_edit_selarea; // 省市区
	private TextView id_edit_selareatv; // 显示省市区
	private Button id_edit_commit;	 // 提交按钮
	private Intent passIntent;
	private Bundle bundle;
	private String type;
	/**
	 * Address being edited, taken from the "info" extra. Its id builds the PUT URL, and a
	 * successful reply replaces it; the handler reads it directly.
	 */
	RecAddInfo info;
	private String name;
	private String contact;
	private String province;
	private String city;
	private String area;
	/**
	 * Stays null until a region is known, either copied from info when editing or set in
	 * onNewIntent. Submit stops with a toast while it is null.
	 */
	private String cityCode=null;
	private String place;
	public static  String regexPhone = "^(13[0-9]|15[0-9]|17[0678]|18[0-9]|14[57])[0-9]{8}$";//Matches the precise mobile phone number
	private Gson gson;
	private String json;
	private TextView id_edit_con;
	/**
	 * Sent as isActive 1 or 0. It starts from info when editing and is flipped by each tap on
	 * id_edit_con.
	 */
	private boolean isDefult;
	/**
	 * Created while the activity is built on the main thread, so its messages run on the UI
	 * thread. There they can safely touch views and the dialog.
	 */
	private Handler handler = new EditRecAddHandler(this);
	/**
	 * Package-private so the handler can dismiss it after each reply.
	 */
	ProgressDialog dialog;
	/**
	 * When not null, a successful insert also posts a ConfirmOrderEvent with the new address.
	 */
	String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_recadd);
		initView();
		setClick();
	}

	/**
	 * 初始化相关控件和视图
	 */
	private void initView() {
		dialog=new ProgressDialog(this);
		dialog.setMessage("努力加载中...");
		passIntent = getIntent();
		type = passIntent.getStringExtra("type");
		from = passIntent.getStringExtra("from");
		gson=new Gson();
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_edit_name = (EditText) findViewById(R.id.id_edit_name);
		id_edit_phone = (EditText) findViewById(R.id.id_edit_phone);
		id_edit_detail = (EditText) findViewById(R.id.id_edit_detail);
		id_edit_selarea = (RelativeLayout) findViewById(R.id.id_edit_selarea);
		id_edit_selareatv = (TextView) findViewById(R.id.id_edit_selareatv);
		id_edit_con = (TextView) findViewById(R.id.id_edit_con);
		id_edit_commit = (Button) findViewById(R.id.id_edit_commit);
		// An edit needs the "info" extra; a type of "insert" never reads it.
		if (type.equals("insert")) {
			id_title_text.setText("添加新地址");
		} else {
			id_title_text.setText("编辑收货地址");
			bundle = passIntent.getExtras();
			info = (RecAddInfo) bundle.getSerializable("info");
			// An address that is already the default hides the toggle, so isDefult stays true and
			// is sent as isActive 1.
			if (info.getIsActive().equals("1")) {
				Drawable drawable = getResources()
						.getDrawable(R.drawable.icon_recadd_defult);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				id_edit_con.setCompoundDrawables(null, null, drawable, null);
				isDefult = true;
				id_edit_con.setVisibility(View.GONE);
			} else {
				Drawable drawable = getResources()
						.getDrawable(R.drawable.icon_recadd_undefult);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				id_edit_con.setCompoundDrawables(null, null, drawable, null);
				isDefult = false;
			}
			id_edit_name.setText(info.getName());
			id_edit_phone.setText(info.getContact());
			// Hong Kong, Macau and Taiwan show only the province. The four municipalities show
			// province plus area. Every other province shows province, city and area.
			if(info.getProvince().equals("澳门")||info.getProvince().equals("香港")||info.getProvince().equals("台湾")){
				id_edit_selareatv.setText(info.getProvince());
			}else if(info.getProvince().equals("北京")||info.getProvince().equals("上海")||info.getProvince().equals("天津")||info.getProvince().equals("重庆")){
				id_edit_selareatv.setText(info.getProvince()+info.getArea());
			}else{
			id_edit_selareatv.setText(info.getProvince()+info.getCity() + info.getArea());
			}
			// Copying cityCode lets an edit that keeps the same region pass the region check on
			// submit.
			cityCode=info.getCityCode();
			id_edit_detail.setText(info.getPlace());
		}
	}

	/**
	 * 为控件设置监听器
	 */
	private void setClick() {
		id_edit_commit.setOnClickListener(this);
		id_edit_con.setOnClickListener(this);
		id_edit_selarea.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the region row sets this; the activity starts after the switch if the fast-click
		// check allows.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_edit_selarea:
			intent = new Intent(EditRecAddActivity.this, AddressActivity1Setting.class);
			// Records in the shared Common state that the picker was opened from this form;
			// onNewIntent resets it to null.
			Common.getInstance().setWhere("editAddress");
			break;
		case R.id.id_edit_con:
			if (isDefult) {
				Drawable drawable = getResources()
						.getDrawable(R.drawable.icon_recadd_undefult);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				id_edit_con.setCompoundDrawables(null, null, drawable, null);
				// Same as isDefult = !isDefult. In each branch the icon set just above matches the
				// new value.
				isDefult = isDefult ? false : true;
			} else {
				Drawable drawable = getResources()
						.getDrawable(R.drawable.icon_recadd_defult);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				id_edit_con.setCompoundDrawables(null, null, drawable, null);
				isDefult = isDefult ? false : true;
			}

			break;
		case R.id.id_edit_commit:
			// name is kept in a field for the runnables. They re-read place from the view without
			// trimming, which overwrites this trimmed value.
			name = id_edit_name.getText().toString().trim();
			place=id_edit_detail.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(EditRecAddActivity.this, "请填写收货人姓名",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (id_edit_phone.getText().toString().trim().equals("")) {
				Toast.makeText(EditRecAddActivity.this, "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the untrimmed length is checked. For example, the 10-character "1380013800" is
			// rejected, while any 11 or more characters pass.
			if(id_edit_phone.getText().toString().length()<11)
			{
				Toast.makeText(EditRecAddActivity.this, "手机号码输入错误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(cityCode==null)
			{
				Toast.makeText(EditRecAddActivity.this, "请选择所在地区",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (place.equals("")) {
				Toast.makeText(EditRecAddActivity.this, "请填写详细地址",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog stays up until the handler dismisses it. Every reply or failure reaches
			// the handler.
			if (type.equals("insert")) {
				dialog.show();
				ThreadUtils.newThread(new CommitRecAddRunnable());
			} else {
				dialog.show();
				ThreadUtils.newThread(new UpdateRecAddRunnable());
			}

			break;
		}
		if (intent != null) {
			if(Common.getInstance().isNotFastClick()) {
				startActivity(intent);
			}
		}
	}

	/**
	 * 接收选择的省市区
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// The selection is read from Common, not from the delivered intent. If an exception is
			// thrown before the last lines, city, area and cityCode keep their earlier values.
			Common.getInstance().setWhere(null);
			province = Common.getInstance().getProvince();
			if(province.contains("澳门")||province.contains("香港")||province.contains("台湾")){
				id_edit_selareatv.setText(province);
			}else if(province.contains("上海")||province.contains("重庆")||province.contains("天津")||province.contains("北京")){
				String footer = Common.getInstance().getArea();
				// The area is dropped when either name contains the other. For example, province
				// 上海 with area 上海市 shows just 上海.
				if (!province.contains(footer)&&!footer.contains(province)) {
					id_edit_selareatv.setText(province + footer);
				}else{
					id_edit_selareatv.setText(province);
				}
			}else{
				StringBuffer stringBuffer=new StringBuffer();
				// Province and city are appended only when neither name contains the other; when
				// they overlap, neither is shown. The area is then added unless it overlaps the
				// city.
				if (!province.contains(Common.getInstance().getCity())&&!Common.getInstance().getCity().contains(province)) {
					stringBuffer.append(province + Common.getInstance().getCity());
				}
				String footer=Common.getInstance().getCity();
				if (!footer.contains(Common.getInstance().getArea())&&!Common.getInstance().getArea().contains(footer)) {
					stringBuffer.append(Common.getInstance().getArea());
				}
				id_edit_selareatv.setText(stringBuffer.toString());
			}
			// Turns the label text black once a region has been read.
			id_edit_selareatv.setTextColor(Color.parseColor("#000000"));
			city = Common.getInstance().getCity();
			area = Common.getInstance().getArea();
			// The area id from Common becomes the cityCode that is sent to the server.
			cityCode = Common.getInstance().getAreaId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	

	/**
	 * Runs on a thread from ThreadUtils.newThread, POSTs the form fields as JSON and turns the
	 * reply into a handler message. On success it sends message 0 with the parsed address.
	 */
	class CommitRecAddRunnable implements Runnable{

		@Override
		public void run() {
			try {
				// Views are read from this background thread. place is taken untrimmed here,
				// replacing the trimmed value checked on submit.
				place = id_edit_detail.getText().toString();
				contact = id_edit_phone.getText().toString().trim();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("contact", contact);
				map.put("province", province);
				map.put("city", city);
				if(area!=null)
				map.put("area", area);
				map.put("place", place);
				map.put("cityCode", cityCode);
				// The default flag goes out as the integer 1 or 0, not as a boolean.
				if (isDefult) {
					map.put("isActive", 1);
				} else {
					map.put("isActive", 0);
				}
				json = gson.toJson(map);
				RestResult restResult = HttpDownloader.Instance()
						.httpClientPost(
								"https://api.shop-app.example/1.1/my/addresses",
								json, EditRecAddActivity.this);
				Message msg = new Message();
				// A 200 reply with an unparseable body sends 888, a 400 reply only closes the dialog,
				// and any other code sends 999.
				if (restResult.getCode() == 200) {
					// The parsed body replaces the activity's info before it reaches the handler.
					info = gson.fromJson(restResult.getBody(),
							RecAddInfo.class);
					if (info != null) {
						msg.what = 0;
						msg.obj = info;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				}else if(restResult.getCode()==400){
					// The refusal was already toasted by HttpDownloader; only the dialog closes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}else{
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				// Any exception, from the network call or from parsing, ends in 999, which leaves
				// the form open for another submit.
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		
		}
		
	}
	
	
	/**
	 * Builds the same body as the insert but sends it with PUT to the address's id. On success it
	 * sends message 1; unlike the insert, it does not print exceptions.
	 */
	class UpdateRecAddRunnable implements Runnable{

		@Override
		public void run() {
			try {
				place = id_edit_detail.getText().toString();
				contact = id_edit_phone.getText().toString().trim();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("contact", contact);
				map.put("province", province);
				map.put("city", city);
				if(area!=null)
				map.put("area", area);
				map.put("place", place);
				map.put("cityCode", cityCode);
				if (isDefult) {
					map.put("isActive", 1);
				} else {
					map.put("isActive", 0);
				}
				json = gson.toJson(map);
				RestResult restResult = HttpDownloader.Instance()
						.httpClientPut(
								"https://api.shop-app.example/1.1/my/addresses/"
										+ info.getId(), json,
								EditRecAddActivity.this);
				Message msg = new Message();
				if (restResult.getCode() == 200) {
					info = gson.fromJson(restResult.getBody(),
							RecAddInfo.class);
					if (info != null) {
						msg.what = 1;
						msg.obj = info;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				}else if(restResult.getCode()==400){
					// The refusal was already toasted by HttpDownloader; only the dialog closes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}else{
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(999);
			}
		}
		
	}
}
