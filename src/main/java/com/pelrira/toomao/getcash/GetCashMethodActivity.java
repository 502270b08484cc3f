/*
 * Shows the user's bound bank cards as a list with one card checked, plus a footer row that opens
 * the add-card screen. A background runnable downloads the cards, parses them with Gson into
 * listData and posts code 0 or 1 to a main-thread handler. That handler sets the check flags and
 * refreshes the adapter. The same handler also takes codes 2 and 3 for unbinding. It is handed to
 * BankListAdapter together with the progress dialog and the list, so activity and adapter share
 * all three.
 */
package com.pelrira.toomao.getcash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.BankListAdapter;
import com.pelrira.toomao.classes.BankCard;
import com.pelrira.toomao.classes.BankCardList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;

public class GetCashMethodActivity extends BaseActivity {
	ImageView backBt = null;
	ListView cardList = null;
	ArrayList<BankCard> listData = null;
	MergeAdapter mergeAdapter = null;
	LayoutInflater inflater = null;
	View addView = null;
	ProgressDialog progressDialog = null;
	Gson gson = null;
	Handler handler = null;
	BankListAdapter adapter = null;
	String selectCardNum = null;//记录当前选中的银行卡
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_cash_method_activity);
		progressDialog = new ProgressDialog(this);
		// Runs on the main thread. Codes 0 and 1 come from GetCardListRunnable. Codes 2 and 3 are
		// not posted in this class, and BankListAdapter is the only other holder of this handler.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// With selectCardNum null, the first card becomes "yes" and the rest "no". If
					// the stored number equals the second of three cards, the flags are no, yes,
					// no. A stored number that matches no card leaves every card "no".
					for(int i = 0;i < listData.size();i++){
						if(i == 0 && selectCardNum == null){
							listData.get(i).setIsCheck("yes");
						}else if(selectCardNum != null && selectCardNum.equals(listData.get(i).getCardNumber())){
							listData.get(i).setIsCheck("yes");
						}else{
							listData.get(i).setIsCheck("no");
						}
					}
					adapter.refreshList(listData);
					progressDialog.dismiss();
					break;
				case 1:
					progressDialog.dismiss();
					break;
				//解绑银行卡成功	
				case 2:
					ToastUtils.showToast(GetCashMethodActivity.this, "解绑成功");
					progressDialog.dismiss();
					// msg.obj must be the BankCard to remove. The stored selection in preferences
					// is left unchanged here.
					BankCard card = (BankCard) msg.obj;
					listData.remove(card);
					adapter.refreshList(listData);
					break;
				//解绑银行卡失败
				case 3:
					ToastUtils.showToast(GetCashMethodActivity.this, "解绑失败");
					progressDialog.dismiss();
					break;
				}
			};
		};
		// initViews must run first because initData uses the views, list, inflater and Gson it
		// creates. selectCardNum is read before initData starts the download, so the code 0 branch
		// sees the stored choice.
		initViews();
		selectCardNum = MyApplication.getApplicationInstance().sp.getValue("select_bank_card_number");
		//初始化数据
		initData();
	}
	
	private void initViews(){
		backBt = (ImageView) findViewById(R.id.back);
		cardList = (ListView) findViewById(R.id.card_list);
		listData = new ArrayList<BankCard>();
		mergeAdapter = new MergeAdapter();
		inflater = LayoutInflater.from(this);
		gson = new Gson();
	}
	private void initData(){
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		// The last argument is false here, while the seller screen passes true. The adapter gets
		// the same listData instance, the progress dialog and the handler.
		adapter = new BankListAdapter(this, listData, progressDialog, handler, false);
		mergeAdapter.addAdapter(adapter);
		addView = inflater.inflate(R.layout.add_bank_card, null);
		addView.setOnClickListener(click);
		mergeAdapter.addView(addView);
		cardList.setAdapter(mergeAdapter);
		progressDialog.setMessage("正在获取银行卡信息，请稍候...");
		// Without a connection only a toast is shown and the list stays empty. The dialog is never
		// shown, so nothing needs dismissing.
		if(NetUtils.isHttpConnected(this)){
			progressDialog.show();
			//获取已绑定银行卡信息
			ThreadUtils.newThread(new GetCardListRunnable());
		}else{
			ToastUtils.showToast(this, "请检查网络连接");
		}
	}
	
	/**
	 * Fetches the card list again on each new intent and shows the dialog until code 0 or 1
	 * dismisses it. Unlike initData, it skips the connectivity check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		progressDialog.show();
		//获取已绑定银行卡信息
		ThreadUtils.newThread(new GetCardListRunnable());
	}
	
	//获取已绑定银行卡信息
	class GetCardListRunnable implements Runnable{
		/**
		 * Runs off the main thread and replaces listData with the parsed list. The provisional
		 * flags set below (first "yes", others null) are recomputed by the handler's code 0 branch
		 * from selectCardNum.
		 */
		public void run() {
			String result = null;
			try {
				RestResult re = HttpDownloader.Instance().httpGet("https://api.marketplace.example/1.1/bankcards");
				// Every path posts one message, so the dialog shown before the thread started gets
				// dismissed. A non-empty 200 body gives code 0. An empty body, another status or
				// any exception, including a Gson parse error, gives code 1.
				if(re.getCode() == 200){
					result = re.getBody();
					if(result != null && !result.equals("")){
						BankCardList list = gson.fromJson(result, BankCardList.class);
						listData = list.getResults();
						for(int i = 0;i < listData.size();i++){
							if(i == 0){
								listData.get(i).setIsCheck("yes");
							}else{
								listData.get(i).setIsCheck(null);
							}
						}
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Back and the add-card footer share this listener and are told apart by identity.
			// Only the add action is gated by isNotFastClick.
			if(v == backBt){
				GetCashMethodActivity.this.finish();
				GetCashMethodActivity.this.overridePendingTransition(
						R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(v == addView){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(GetCashMethodActivity.this, AddBankCardActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
	}
	/**
	 * Plays the same exit animation as the back button. The key event is still passed to super
	 * after finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GetCashMethodActivity.this.finish();
			overridePendingTransition(
					R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
