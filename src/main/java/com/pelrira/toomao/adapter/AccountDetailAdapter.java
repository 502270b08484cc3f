/*
 * Turns a list of CashDetail into statement rows and reuses inflated rows through a ViewHolder
 * tag. getView first decides direction from the type and the amount's sign, then picks a label. It
 * writes the amount with an explicit sign and colour, and renders the creation time. refreshList
 * swaps in a new list and redraws. The list must never be null, since getCount reads its size.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.CashDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of an account statement (the buyer's or the shop's): what moved the balance (its note, else
 * its kind), when, and by how much. A withdrawal, or an entry with a negative amount (a payment
 * from the balance), is money out; anything else is money in: for a shop order income, for a
 * buyer a refund.
 */
public class AccountDetailAdapter extends BaseAdapter {

	/**
	 * Held as given and replaced whole by refreshList.
	 */
	ArrayList<CashDetail> listData = null;
	LayoutInflater inflater = null;
	boolean isSeller = false;
	Activity activity = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public AccountDetailAdapter(Activity activity, ArrayList<CashDetail> listData, boolean isSeller) {
		this.activity = activity;
		this.listData = listData;
		this.isSeller = isSeller;
		inflater = LayoutInflater.from(activity);
	}

	public void refreshList(ArrayList<CashDetail> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_detail_item, null);
			holder = new ViewHolder();
			holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CashDetail detail = listData.get(position);
		// A null amount becomes "", so startsWith and replace cannot fail; the row then shows only
		// a sign.
		String amount = detail.getAmount() == null ? "" : detail.getAmount();
		// For example, type "withdraw" with amount "50" is out, and amount "-12.5" of any type is
		// out.
		boolean isOut = "withdraw".equals(detail.getType()) || amount.startsWith("-");
		String type;
		if (isOut) {
			type = "withdraw".equals(detail.getType()) ? "提现" : "支付";
		} else {
			type = isSeller ? "订单收入" : "退款";
		}
		// A non-empty note overrides the label chosen above.
		if (detail.getNote() != null && !detail.getNote().isEmpty()) {
			type = detail.getNote();
		}
		holder.typeText.setText(type);
		// Strips every minus and prefixes the sign by direction: "-12.5" shows "-12.5", "30" shows
		// "+30", and a withdrawal of "50" shows "-50".
		holder.moneyText.setText((isOut ? "-" : "+") + amount.replace("-", ""));
		holder.moneyText.setTextColor(activity.getResources().getColor(isOut ? R.color.refude_color : R.color.green_color));
		// dateCreated is epoch milliseconds held as a string.
		try {
			holder.timeText.setText(format.format(new Date(Long.parseLong(detail.getDateCreated()))));
		} catch (Exception e) {
			// A null or unparsable date gives a blank time rather than a failed row. The text must
			// be reset because the row may be recycled.
			holder.timeText.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView typeText = null;
		TextView timeText = null;
		TextView moneyText = null;
	}
}
