/*
 * Collects the details for adding a bank card and, once every entry passes its checks, passes them
 * to the next screen. One shared click listener handles the back icon, the bank picker row, the
 * agreement checkbox, the agreement link and the next button, telling them apart by which view was
 * clicked. The bank picker dialog writes the chosen index into a field, and its confirm button
 * copies the matching name into the bank label. The next button checks each field in turn, shows a
 * toast for the first one that fails, and otherwise bundles all the values into a map for
 * AddBankcardYanzheng.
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

/**
 * 
 *添加银行卡界面
 */
public class AddBankCardActivity extends SwipeBackActivity {
	ImageView backBt = null;
	LinearLayout bankCardTypeLayout = null;
	EditText bankCardNumber = null;
	EditText cardPeopleName = null;
	EditText idCardNumber = null;
	EditText bankCardZhihang = null;
	View checkView = null;
	TextView xieyiText = null;
	TextView bankCardTypeText = null;
	/**
	 * Starts true, so the next button stays usable until the checkbox is first tapped; each tap
	 * flips it.
	 */
	boolean isAgree = true;
	Button nextBt = null;

	/**
	 * The order of this array fixes the picker indices, and mBankPosition indexes into it.
	 */
	String[] bankArr = { "中国银行", "中国农业银行", "中国建设银行", "中国工商银行", "招商银行",
			"中国光大银行", "广发银行", "华夏银行", "交通银行", "中国民生银行", "平安银行", "浦发银行",
			"兴业银行", "中信银行" };
	/**
	 * The picker listener writes this, each dialog opening resets it to 0, and the confirm button
	 * reads it.
	 */
	int mBankPosition = 0;
	/**
	 * Each call to showBankTypeDialog replaces this, so the confirm and cancel listeners always
	 * dismiss the dialog that is showing.
	 */
	Dialog bankDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_activity);
		initViews();
		initData();
	}

	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		bankCardTypeLayout = (LinearLayout) findViewById(R.id.card_type_layout);
		cardPeopleName = (EditText) findViewById(R.id.card_people_name_edit);
		bankCardNumber = (EditText) findViewById(R.id.bank_card_number_edit);
		idCardNumber = (EditText) findViewById(R.id.id_card_number_edit);
		checkView = (View) findViewById(R.id.check_uncheck_view);
		bankCardTypeText = (TextView) findViewById(R.id.select_cardtype_name_text);
		xieyiText = (TextView) findViewById(R.id.xieyi_text);
		bankCardZhihang = (EditText) findViewById(R.id.bank_card_zhihang_edit);
		nextBt = (Button) findViewById(R.id.nextBt);

	}

	private void initData() {
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		bankCardTypeLayout.setOnClickListener(click);
		checkView.setOnClickListener(click);
		xieyiText.setOnClickListener(click);
		nextBt.setOnClickListener(click);
	}

	/**
	 * 选择银行的弹窗
	 */
	private void showBankTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View alertView = LayoutInflater.from(this).inflate(
				R.layout.bank_picker_dialog, null);
		NumberPicker bankNumberPicker = (NumberPicker) alertView.findViewById(R.id.bank_picker);
		TextView cardTypeNameText = (TextView) alertView
				.findViewById(R.id.suggest_title);
		cardTypeNameText.setText("请选择开户银行");
		Button confirm_Bt = (Button) alertView.findViewById(R.id.confirm);
		Button cancel_Bt = (Button) alertView.findViewById(R.id.cancel);

		confirm_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the index last written by the picker; scrolling to index 2 puts the third
				// array entry into the bank label.
				bankDialog.dismiss();
				bankCardTypeText.setText(bankArr[mBankPosition]);
			}
		});
		cancel_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bankDialog.dismiss();
			}
		});
		// 初始化数据
		bankNumberPicker.setDisplayedValues(bankArr);
		bankNumberPicker.setMinValue(0);
		// A 14-entry array gives a range of 0 to 13, one value for each displayed name.
		bankNumberPicker.setMaxValue(bankArr.length - 1);
		bankNumberPicker.setValue(0);
		// Reset together with the picker, because confirming without scrolling fires no change
		// event and would otherwise reuse the index from an earlier opening.
		mBankPosition = 0;
		bankNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mBankPosition = newVal;
				
			}
		});
		bankDialog = builder.create();
		bankDialog.setCanceledOnTouchOutside(true);// 触摸弹窗以外的区域可使之消失
		bankDialog.show();
		// Set after show(), so this custom layout takes the place of the dialog's default content.
		bankDialog.setContentView(alertView);
	}

	/**
	 * Compares the clicked view by identity against the fields filled in by initViews, which must
	 * therefore run first.
	 */
	class OnButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			if (v == backBt) {
				AddBankCardActivity.this.finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}

			else if (v == bankCardTypeLayout) {
				showBankTypeDialog();

			}

			else if (v == checkView) {

				// Unchecking disables the next button and gives it the disabled style; checking it
				// again restores both.
				if (isAgree) { // 即将取消选中

					isAgree = false;
					nextBt.setBackgroundResource(R.drawable.shape_bt_disable);
					nextBt.setEnabled(false);
					checkView.setBackgroundResource(R.drawable.uncheck);

				} else {

					isAgree = true;
					nextBt.setBackgroundResource(R.drawable.login_confirm_button_selector);
					nextBt.setEnabled(true);
					checkView.setBackgroundResource(R.drawable.check);

				}
			}

			else if (v == xieyiText) {
				// Shared debounce from Common; a second tap that comes too quickly does nothing.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(AddBankCardActivity.this,
							WebViewActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("url", "");
					mbundle.putString("title", "用户协议");
					intent.putExtras(mbundle);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == nextBt) {
				// The checks run in order and stop at the first failure; the bank check compares
				// the label with its placeholder prompt, so the label fails until a bank is
				// confirmed.
				if (Common
						.getInstance()
						.isNotFastClick()) {
					// 传递数据
					if (bankCardTypeText.getText().toString().equals("请选择银行")) {
						ToastUtils
								.showToast(AddBankCardActivity.this, "请选择银行");
					} else if (bankCardZhihang.getText().toString()
							.replaceAll(" ", "").isEmpty()) {
						ToastUtils
								.showToast(AddBankCardActivity.this, "请填写支行信息");
					} else if (bankCardZhihang.getText().toString()
							.replaceAll(" ", "").isEmpty()) {
						ToastUtils
								.showToast(AddBankCardActivity.this, "请填写银行卡号");
					} else {
						String bankCard = bankCardNumber.getText().toString();
						if (bankCard == null || bankCard.equals("")) {
							ToastUtils
									.showToast(AddBankCardActivity.this, "请填写银行卡号");
						} else {
							// Runs only once the card number is non-empty; the number format is
							// judged by CheckUtils.checkBankCard.
							if (!CheckUtils.checkBankCard(bankCardNumber
									.getText().toString())) { // 银行卡号检测
								ToastUtils
								.showToast(AddBankCardActivity.this, "请填写有效的银行卡号");
							} else {
								String cardPeopleNameString = cardPeopleName
										.getText().toString();
								if (cardPeopleNameString == null
										|| cardPeopleNameString.equals("")) {
									ToastUtils
											.showToast(AddBankCardActivity.this, "请填写持卡人姓名");
								} else {
									String cardIDtring = idCardNumber.getText()
											.toString();

									if (cardIDtring == null
											|| cardIDtring.equals("")) {
										ToastUtils
												.showToast(
														AddBankCardActivity.this,
														"请填写身份证号");
									} else {
										// 身份证号检测

										String sRet = "";
										// The ID is upper-cased first, so an ending written as
										// lowercase x is checked as X; if validation throws, a
										// marker string is stored and the entry is handled as
										// invalid.
										try {
											sRet = CheckUtils
													.idCardValidate(cardIDtring
															.toUpperCase());
										} catch (Exception e) {
											sRet = "ex";
										}
										// Only a result equal to the empty string counts as a
										// valid ID; any other text, including the exception
										// marker, shows the invalid-ID toast.
										if ("".equals(sRet)) // 检测无错误
										{

											// The stored card number and ID are the raw input,
											// while the branch is taken again from its field
											// untrimmed.
											HashMap<String, Object> bankMap = new HashMap<String, Object>();
											bankMap.put("bank_card_type",
													bankCardTypeText.getText()
															.toString());
											bankMap.put("bank_card_number",
													bankCard);
											bankMap.put("person_name",
													cardPeopleNameString);
											bankMap.put("idcard", cardIDtring);
											bankMap.put("branch",
													bankCardZhihang.getText()
															.toString());

											bankMap.put("type", 1);
											Bundle mbundle = new Bundle();
											// HashMap is Serializable, so the whole map travels
											// under one key for the next screen to read.
											mbundle.putSerializable("bankInfo",
													bankMap);
											Intent intent = new Intent(
													AddBankCardActivity.this,
													AddBankcardYanzheng.class);
											intent.putExtras(mbundle);
											startActivity(intent);
											overridePendingTransition(
													R.anim.comm_slide_in_from_right,
													R.anim.comm_scale_out);

										} else {
											ToastUtils
													.showToast(
															AddBankCardActivity.this,
															"不是有效的身份证号码");
										}

									}

								}
							}
						}

					}
				}

			}

		}
	}

	/**
	 * Hardware back closes the screen with the same animation as the back icon, then still passes
	 * the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AddBankCardActivity.this.finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
