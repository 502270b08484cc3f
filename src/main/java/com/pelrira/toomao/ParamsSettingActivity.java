/*
 * Edits seven product parameters and hands them back through shared state. initData reads the
 * "data" extra as a list of names separated by "、" and fills each matching field from the map held
 * by Common. On save, net content and shelf life are required. The names of all non-empty fields
 * become a text string and their values a new map, both stored in Common, and then a
 * BaobeiEeitEvent("params") is posted. onKeyDown consumes every key.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.BaobeiEeitEvent;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;

public class ParamsSettingActivity extends BaseActivity{
	ImageView backBt = null;
	TextView saveBt = null;
	EditText shicaiEdit = null;
	EditText kouweiEdit = null;
	EditText jinghanliangEdit = null;
	EditText baozhiqiEdit = null;
	EditText zuijiajijieEdit = null;
	EditText chucangfangshiEdit = null;
	EditText baozhuangfangshiEdit = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE );  
		setContentView(R.layout.params_activity);
		initViews();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		backBt = (ImageView) findViewById(R.id.back);
		saveBt = (TextView) findViewById(R.id.saveBt);
		shicaiEdit = (EditText) findViewById(R.id.shicai_text);
		kouweiEdit = (EditText) findViewById(R.id.kouwei_text);
		jinghanliangEdit = (EditText) findViewById(R.id.jinghanliang_text);
		baozhiqiEdit = (EditText) findViewById(R.id.baozhiqi_text);
		zuijiajijieEdit = (EditText) findViewById(R.id.zuijiajijie_text);
		chucangfangshiEdit = (EditText) findViewById(R.id.chucangfangshi_text);
		baozhuangfangshiEdit = (EditText) findViewById(R.id.baozhuangfangshi_text);
		OnButtonClick onClick = new OnButtonClick();
		backBt.setOnClickListener(onClick);
		saveBt.setOnClickListener(onClick);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		try {
			// With no "data" extra the method returns early and every field stays blank.
			String str = getIntent().getStringExtra("data");
			HashMap<String,String> map = Common.getInstance().getMap();
			if(str == null) return;
			// For example, "净含量、保质期" fills only the net content and shelf life fields, and names
			// not listed below are skipped.
			String[] strs = str.split("、");
			for(int i=0;i<strs.length;i++){
				String s = strs[i];
				if(s.equals("净含量")){
					jinghanliangEdit.setText(map.get(s));
				}else if(s.equals("保质期")){
					baozhiqiEdit.setText(map.get(s));
				}else if(s.equals("食材")){
					shicaiEdit.setText(map.get(s));
				}else if(s.equals("口味")){
					kouweiEdit.setText(map.get(s));
				}else if(s.equals("最佳季节")){
					zuijiajijieEdit.setText(map.get(s));
				}else if(s.equals("储藏方式")){
					chucangfangshiEdit.setText(map.get(s));
				}else if(s.equals("包装方式")){
					baozhuangfangshiEdit.setText(map.get(s));
				}
			}
		} catch (Exception e) {
		}
	}
	
	class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(view == backBt){
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(view == saveBt){
				String shicaiStr = shicaiEdit.getText().toString();
				String kouweiStr = kouweiEdit.getText().toString();
				String jinghanliangStr = jinghanliangEdit.getText().toString();
				String baozhiqiStr = baozhiqiEdit.getText().toString();
				String zuijiajijieStr = zuijiajijieEdit.getText().toString();
				String chucangfangshiStr = chucangfangshiEdit.getText().toString();
				String baozhuangfangshiStr = baozhuangfangshiEdit.getText().toString();
				//净含量，保质期必填
				if(jinghanliangStr.isEmpty()){
					ToastUtils.showToast(ParamsSettingActivity.this, "请填写净含量");
					return;
				}else if(baozhiqiStr.isEmpty()){
					ToastUtils.showToast(ParamsSettingActivity.this, "请填写保质期");
					return;
				}
				// Names are appended in a fixed order, each followed by "、" except 包装方式. If only
				// net content and shelf life are filled, the result is "净含量、保质期、", and
				// String.split drops the trailing empty entry when initData reads it back.
				StringBuffer buffer = new StringBuffer("");//存放修改的input
				// A new map replaces the shared one, so any field left empty has no value after
				// saving.
				HashMap<String,String> map = new HashMap<String,String>();//存放数值
				if(!shicaiStr.isEmpty()){
					buffer.append("食材、");
					map.put("食材", shicaiStr);
				}
				if(!kouweiStr.isEmpty()){
					buffer.append("口味、");
					map.put("口味", kouweiStr);
				}
				if(!jinghanliangStr.isEmpty()){
					buffer.append("净含量、");
					map.put("净含量", jinghanliangStr);
				}
				if(!baozhiqiStr.isEmpty()){
					buffer.append("保质期、");
					map.put("保质期", baozhiqiStr);
				}
				if(!zuijiajijieStr.isEmpty()){
					buffer.append("最佳季节、");
					map.put("最佳季节", zuijiajijieStr);
				}
				if(!chucangfangshiStr.isEmpty()){
					buffer.append("储藏方式、");
					map.put("储藏方式", chucangfangshiStr);
				}
				if(!baozhuangfangshiStr.isEmpty()){
					buffer.append("包装方式");
					map.put("包装方式", baozhuangfangshiStr);
				}
				// The text and map are stored in Common before the event is posted, so any handler
				// that reads Common on that event gets the new values.
				Common.getInstance().setText(buffer.toString());
				// The keyboard is hidden before the activity finishes, using one of the edit
				// fields as its anchor.
				SoftKeyboardUtils.hideSoftKeyBoard(shicaiEdit, ParamsSettingActivity.this);
				Common.getInstance().setMap(map);
				EventBus.getDefault().post(new BaobeiEeitEvent("params"));
				ParamsSettingActivity.this.finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		// Returning true for every key means no key event reaches the superclass; only the back
		// key triggers any action here.
		return true;
	}
}
