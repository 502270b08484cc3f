/*
 * Shows the user's bound bank cards as a list and checks the one whose number is stored in
 * preferences. A footer row opens AddBankcardManager. A background runnable downloads and parses
 * the cards, then posts code 0 or 1 to a main-thread handler that sets the flags and refreshes the
 * adapter. The handler and progress dialog are shared with BankListAdapter, and unbinding results
 * arrive as codes 2 and 3. When the unbound card was the stored selection, the handler stores the
 * first remaining card as the new selection and posts it in an ApplyCashEvent on the default
 * EventBus. If no card is left, it posts null instead.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.BankListAdapter;
import com.pelrira.toomao.classes.BankCard;
import com.pelrira.toomao.classes.BankCardList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ApplyCashEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;

public class GetCashMethodSellerActivity extends SwipeBackActivity {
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
		setContentView(R.layout.get_cash_method_seller_activity);
		progressDialog = new ProgressDialog(this);
		// Runs on the main thread. Codes 0 and 1 come from GetCardListRunnable. Codes 2 and 3 are
		// not posted in this class, whose handler is also held by BankListAdapter.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// With selectCardNum null, the first card is "yes" and the rest "no". If the
					// stored number matches the third of three cards, the flags are no, no, yes. A
					// number matching no card leaves every card "no".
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
					ToastUtils.showToast(GetCashMethodSellerActivity.this, "解绑成功");
					progressDialog.dismiss();
					// The card is removed before the selection check, so listData.get(0) below is
					// already the first remaining card.
					BankCard card = (BankCard) msg.obj;
					listData.remove(card);
					adapter.refreshList(listData);
					// The field is read fresh from preferences, because the stored selection may
					// have changed since onCreate.
					selectCardNum = MyApplication.getApplicationInstance()
					.sp.getValue("select_bank_card_number");
					// The selection moves only when the unbound card is the stored one; a null
					// selectCardNum makes this false. For example, with cards A, B, C and A
					// stored, unbinding A leaves B and C. B's number is then stored, B is marked
					// "yes" and an event carrying B is posted.
					if(card.getCardNumber().equals(selectCardNum)){//被解绑的卡是选中的卡
						MyApplication.getApplicationInstance().sp
							.deleteValue(GetCashMethodSellerActivity.this, "select_bank_card_number");
						if(listData.size() > 0){//将列表中第一张卡设置为默认项
							MyApplication.getApplicationInstance().sp
								.putValue("select_bank_card_number", listData.get(0).getCardNumber());
							selectCardNum = listData.get(0).getCardNumber();
							// Only the new first card's flag is set here. The other cards keep the
							// flags from earlier refreshes.
							listData.get(0).setIsCheck("yes");
							adapter.refreshList(listData);
							EventBus.getDefault().post(new ApplyCashEvent(listData.get(0)));
						}else{
							//最后一张银行卡被解绑了，则发送一个空数据，刷新text
							selectCardNum = null;
							EventBus.getDefault().post(new ApplyCashEvent(null));
						}
					}
					break;
				//解绑银行卡失败
				case 3:
					ToastUtils.showToast(GetCashMethodSellerActivity.this, "解绑失败");
					progressDialog.dismiss();
					break;
				}
			};
		};
		initViews();
		// Read before initData starts the download, so the code 0 branch can mark the stored card.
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
		// Passes true where the other bank-card screen passes false. The adapter shares listData,
		// the dialog and this handler.
		adapter = new BankListAdapter(this, listData, progressDialog, handler, true);
		mergeAdapter.addAdapter(adapter);
		addView = inflater.inflate(R.layout.add_bank_card, null);
		addView.setOnClickListener(click);
		mergeAdapter.addView(addView);
		cardList.setAdapter(mergeAdapter);
		progressDialog.setMessage("正在获取银行卡信息，请稍候...");
		// Without a connection only a toast shows and the list stays empty.
		if(NetUtils.isHttpConnected(this)){
			progressDialog.show();
			//获取已绑定银行卡信息
			ThreadUtils.newThread(new GetCardListRunnable());
		}else{
			ToastUtils.showToast(this, "请检查网络连接");
		}
	}
	
	/**
	 * Fetches the list again on every new intent, without the connectivity check used in initData.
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
		 * Replaces listData off the main thread, and code 0 recomputes the provisional flags set
		 * here from selectCardNum. A non-200 status, an empty body or any exception, including a
		 * Gson parse error, posts code 1 so the dialog is dismissed.
		 */
		public void run() {
			String result = null;
			try {
				RestResult re = HttpDownloader.Instance().httpGet("https://api.marketplace.example/1.1/bankcards");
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
		/**
		 * Back and the footer share this listener and are told apart by identity. Only the add
		 * action is gated by isNotFastClick.
		 */
		@Override
		public void onClick(View v) {
			if(v == backBt){
				GetCashMethodSellerActivity.this.finish();
				GetCashMethodSellerActivity.this.overridePendingTransition(
						R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(v == addView){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(GetCashMethodSellerActivity.this, AddBankcardManager.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
	}
	/**
	 * Uses the same exit animation as the back button. The key event is still passed to super
	 * after finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GetCashMethodSellerActivity.this.finish();
			overridePendingTransition(
					R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
