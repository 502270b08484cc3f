/*
 * Fills the shared add_bank_account_fragment layout with personal-card text and a button that
 * opens AddBankCardSellerActivity. It differs from the company-account page only in its two texts
 * and in sending type 1.
 */
package com.pelrira.toomao.getcash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

/**
 * "个人账户" page of AddBankcardManager: the seller binds a card in the owner's own name, on
 * AddBankCardSellerActivity with account type 1.
 */
public class AddBankPersonalFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_bank_account_fragment, container, false);
		TextView suggestText = (TextView) rootView.findViewById(R.id.suggest_text);
		Button nextBt = (Button) rootView.findViewById(R.id.nextBt);
		suggestText.setText("提现到店主本人名下的银行卡，需填写持卡人姓名和身份证号");
		nextBt.setText("添加个人银行卡");
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is started only when Common's isNotFastClick check passes.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(getActivity(), AddBankCardSellerActivity.class);
					// Type 1 tells AddBankCardSellerActivity that the card is in the owner's own
					// name; the company page sends 2.
					intent.putExtra("type", 1);
					startActivity(intent);
					// Called straight after startActivity so that the slide-in animation applies
					// to this launch.
					getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		return rootView;
	}
}
