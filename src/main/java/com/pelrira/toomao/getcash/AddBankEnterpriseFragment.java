/*
 * Fills the shared add_bank_account_fragment layout with company-account text and a button that
 * opens AddBankCardSellerActivity. The personal-account page uses the same layout; only the two
 * texts and the "type" extra differ.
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
 * "企业账户" page of AddBankcardManager: the seller binds the company's account, on
 * AddBankCardSellerActivity with account type 2.
 */
public class AddBankEnterpriseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_bank_account_fragment, container, false);
		TextView suggestText = (TextView) rootView.findViewById(R.id.suggest_text);
		Button nextBt = (Button) rootView.findViewById(R.id.nextBt);
		suggestText.setText("提现到企业的对公银行账户，需填写法定代表人姓名和身份证号");
		nextBt.setText("添加企业银行账户");
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is started only when Common's isNotFastClick check passes.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(getActivity(), AddBankCardSellerActivity.class);
					// Type 2 tells AddBankCardSellerActivity that this is a company account; the
					// personal page sends 1.
					intent.putExtra("type", 2);
					startActivity(intent);
					// Must follow startActivity directly so that the animation applies to this
					// launch.
					getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		return rootView;
	}
}
