/*
 * Collects a seller's bank card details, checks them one at a time, and passes them on to
 * AddBankcardYanzhengSeller. onCreate binds the views first and then attaches one shared click
 * listener, which routes each tap by comparing the clicked view to the stored fields. The bank
 * name comes from a NumberPicker dialog that writes the chosen bankArr entry into
 * bankCardTypeText, and the next button reads that label back to tell whether a bank was picked.
 * The agreement checkbox flips isAgree and enables or disables the next button with it.
 */
package com.pelrira.toomao.getcash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.WebViewActivity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.CheckUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;

public class AddBankCardSellerActivity extends SwipeBackActivity {

	ImageView backBt = null;
	LinearLayout bankCardTypeLayout = null;// 银行卡类型
	EditText bankCardNumber = null;// 银行卡号
	EditText cardPeopleName = null;// 持卡人姓名
	EditText idCardNumber = null;// 身份证号
	EditText bankCardZhihang = null;// 支行信息
	View checkView = null;
	TextView xieyiText = null;
	TextView bankCardTypeText = null;
	boolean isAgree = true;// 是否同意协议
	Button nextBt = null;
	/**
	 * Order matters: the picker shows these entries by index, and the confirm button maps the
	 * picker value straight back into this array, so index 0 is the first row shown.
	 */
	String[] bankArr = { "中国银行", "中国农业银行", "中国建设银行", "中国工商银行", "招商银行",
			"中国光大银行", "广发银行", "华夏银行", "交通银行", "中国民生银行", "平安银行", "浦发银行",
			"兴业银行", "中信银行" };
	/**
	 * Updated by the picker's change listener. It is reset to 0 whenever the dialog is shown, as
	 * the picker restarts at 0, so confirming without scrolling applies the row on display.
	 */
	int mBankPosition = 0;
	/**
	 * Kept in a field so the confirm and cancel listeners, which are created before the dialog
	 * exists, can dismiss it. Each call to showBankTypeDialog replaces it with a new dialog.
	 */
	Dialog bankDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_seller_activity);
		// initViews must run before initData, because initData attaches listeners to the fields
		// that initViews fills; in the other order those fields would still be null.
		initViews();
		initData();
	}

	// 初始化布局
	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		bankCardTypeLayout = (LinearLayout) findViewById(R.id.card_type_layout);
		cardPeopleName = (EditText) findViewById(R.id.card_people_name_edit);
		bankCardNumber = (EditText) findViewById(R.id.bank_card_number_edit);
		idCardNumber = (EditText) findViewById(R.id.id_card_number_edit);
		checkView = findViewById(R.id.check_uncheck_view);
		bankCardTypeText = (TextView) findViewById(R.id.select_cardtype_name_text);
		xieyiText = (TextView) findViewById(R.id.xieyi_text);
		bankCardZhihang = (EditText) findViewById(R.id.bank_card_zhihang_edit);
		nextBt = (Button) findViewById(R.id.nextBt);
	}

	// 初始化数据
	private void initData() {
		OnButtonClick listener = new OnButtonClick();
		backBt.setOnClickListener(listener);
		bankCardTypeLayout.setOnClickListener(listener);
		checkView.setOnClickListener(listener);
		xieyiText.setOnClickListener(listener);
		nextBt.setOnClickListener(listener);
	}
	
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the fields, so a view not bound in initViews
			// never matches any branch.
			if(v == backBt){
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}else if(v == bankCardTypeLayout){
				showBankTypeDialog();
			}else if(v == checkView){
				// The next button's enabled state follows isAgree, so while the box is unchecked
				// the nextBt branch below cannot be reached by tapping.
				if(isAgree){
					isAgree = false;
					nextBt.setBackgroundResource(R.drawable.shape_bt_disable);
					nextBt.setEnabled(false);
					checkView.setBackgroundResource(R.drawable.uncheck);
				}else{
					isAgree = true;
					nextBt.setBackgroundResource(R.drawable.login_confirm_button_selector);
					nextBt.setEnabled(true);
					checkView.setBackgroundResource(R.drawable.check);
				}
			}else if(v == xieyiText){
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(AddBankCardSellerActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", "");
					bundle.putString("title", "用户协议");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}else if(v == nextBt){
				// A tap rejected by isNotFastClick is dropped without any message.
				if(!Common.getInstance().isNotFastClick()){
					return;
				}else{
					// While the label still shows its prompt text, the picker has not been
					// confirmed yet; the confirm button replaces that text with a bank name.
					if(bankCardTypeText.getText().toString().equals("请选择银行")){
						ToastUtils.showToast(AddBankCardSellerActivity.this, "请选择银行");
					}else if(bankCardZhihang.getText().toString().replaceAll(" ", "").isEmpty()){
						ToastUtils.showToast(AddBankCardSellerActivity.this, "请填写支行信息");
					}else if(bankCardNumber.getText().toString().replaceAll(" ", "").isEmpty()){
						ToastUtils.showToast(AddBankCardSellerActivity.this, "请填写银行卡号");
					}else {
						String bankCardNum = bankCardNumber.getText().toString();
						// The card number passed to checkBankCard and stored in the map is the raw
						// text, spaces included.
						if (bankCardNum == null || bankCardNum.equals("")) {
							ToastUtils.showToast(AddBankCardSellerActivity.this, "请填写银行卡号");
						} else {
							// 判断是否是有效的银行卡号
							if (!CheckUtils.checkBankCard(bankCardNumber
									.getText().toString())) {
								ToastUtils.showToast(AddBankCardSellerActivity.this,
										"请填写有效的银行卡号");
							} else {
								String cardPeopleNameStr = cardPeopleName
										.getText().toString();
								if (null == cardPeopleNameStr || cardPeopleNameStr.equals("")) {
									ToastUtils.showToast(AddBankCardSellerActivity.this,
											"请填写持卡人姓名");
								} else {
									String idCardNumberStr = idCardNumber
											.getText().toString();
									if (null == idCardNumberStr || idCardNumberStr.equals("")) {
										ToastUtils.showToast(AddBankCardSellerActivity.this,
												"请填写身份证号");
									} else {
										// idCardValidate signals success with an empty string. Any
										// other result, or any exception it throws, shows the same
										// invalid-ID toast and stops here. The uppercased copy is
										// used only for this check, and the map below keeps the ID
										// as typed.
										try {
											String resultString = CheckUtils
													.idCardValidate(idCardNumberStr
															.toUpperCase());
											if (!resultString.equals("")) {
												ToastUtils.showToast(AddBankCardSellerActivity.this,
														"不是有效的身份证号码");
												return;
											}
										} catch (Exception e) {
											ToastUtils.showToast(AddBankCardSellerActivity.this,
													"不是有效的身份证号码");
											return;
										}
										// The next screen receives this map under the key
										// bankInfo, so renaming a key changes what it gets. A
										// HashMap is used because Bundle.putSerializable needs a
										// Serializable value. type is copied from this activity's
										// own intent and falls back to 1 when that extra is
										// absent.
										HashMap<String, Object> bankInfoMap = new HashMap<String, Object>();
										bankInfoMap.put("bank_card_type", bankCardTypeText.getText().toString());
										bankInfoMap.put("bank_card_number", bankCardNum);
										bankInfoMap.put("person_name", cardPeopleNameStr);
										bankInfoMap.put("idcard", idCardNumberStr);
										bankInfoMap.put("branch", bankCardZhihang.getText().toString());
										bankInfoMap.put("type", getIntent().getIntExtra("type", 1));
										Bundle bundle = new Bundle();
										bundle.putSerializable("bankInfo",
												bankInfoMap);
										Intent intent = new Intent(
												AddBankCardSellerActivity.this,
												AddBankcardYanzhengSeller.class);
										intent.putExtras(bundle);
										// This screen is not finished here, so it stays on the
										// back stack and still holds the entered values when the
										// user comes back.
										startActivity(intent);
									}
								}

							}
						}
					}
				}
			}
		}
	}
	
	// 选择银行弹出选择框
	private void showBankTypeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.bank_picker_dialog, null);
		final NumberPicker bankPicker = (NumberPicker) dialogView
				.findViewById(R.id.bank_picker);
		TextView tip = (TextView) dialogView.findViewById(R.id.suggest_title);
		tip.setText("请选择开户银行");
		Button confirmBt = (Button) dialogView.findViewById(R.id.confirm);
		Button cancelBt = (Button) dialogView.findViewById(R.id.cancel);
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankDialog.dismiss();
				// The picker range set below keeps mBankPosition within 0..13, so this index stays
				// in bounds. For example, scrolling to the third row sets it to 2, and the label
				// becomes bankArr[2].
				bankCardTypeText.setText(bankArr[mBankPosition]);
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankDialog.dismiss();
			}
		});
		bankPicker.setDisplayedValues(bankArr);
		bankPicker.setMinValue(0);
		// The range runs from 0 to bankArr.length - 1, that is 0 to 13, giving one value for each
		// of the 14 labels.
		bankPicker.setMaxValue(bankArr.length - 1);
		bankPicker.setValue(0);
		mBankPosition = 0;
		bankPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mBankPosition = newVal;
			}
		});
		bankDialog = dialog.create();
		// Tapping outside dismisses the dialog the same way the cancel button does, and the label
		// stays unchanged.
		bankDialog.setCanceledOnTouchOutside(true);
		bankDialog.show();
		bankDialog.setContentView(dialogView);
	}

	/**
	 * 返回键返回时的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen with the same exit animation as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
