/*
 * Collects a search keyword and a type index, then opens ChangeSearchActivity with both as the
 * "keyword" and "type" extras. The three radio buttons map to type 0, 1 and 2 in onCheckedChanged,
 * and both a radio change and every text change show a toast. initView checks id_search_goods
 * before setClick attaches the listener, so that first check fires no callback and type keeps its
 * initial 0.
 */
package com.pelrira.toomao.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.R;

public class SearchActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener,
		TextWatcher, View.OnClickListener {
	private TextView id_square_searchcancle;
	private ImageView id_search_searchbt;
	private EditText id_square_searchtv;
	private RadioGroup id_search_rb;
	/**
	 * Starts at 0 to match id_search_goods, which initView checks without triggering
	 * onCheckedChanged.
	 */
	private int type = 0;
	private RadioButton id_search_goods;
	private RadioButton id_search_shop;
	private RadioButton id_search_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
		initData();
		setClick();
	}

	private void setClick() {
		id_search_rb.setOnCheckedChangeListener(this);
		id_square_searchtv.setOnEditorActionListener(this);
		id_square_searchtv.addTextChangedListener(this);
		id_square_searchcancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_square_searchcancle:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rb, int checkedId) {
		// If checkedId matches none of the three buttons, type keeps its previous value and the
		// toast shows an empty label.
		String text = "";
		if (id_search_goods.getId() == checkedId) {
			type = 0;
			text = id_search_goods.getText().toString();
		} else if (id_search_shop.getId() == checkedId) {
			type = 1;
			text = id_search_shop.getText().toString();
		} else if (id_search_add.getId() == checkedId) {
			type = 2;
			text = id_search_add.getText().toString();
		}
		Toast.makeText(SearchActivity.this, "点击位置" + checkedId + text + type,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs once for each edit, so every typed character shows a toast.
		Toast.makeText(SearchActivity.this, "你修改了文字", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		Toast.makeText(SearchActivity.this, "点击了搜索", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(SearchActivity.this,
				ChangeSearchActivity.class);
		intent.putExtra("keyword", id_square_searchtv.getText().toString());
		intent.putExtra("type", type);
		startActivity(intent);
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}

	private void whichChecked() {

	}

	private void initData() {

	}

	private void initView() {
		id_square_searchcancle = (TextView) findViewById(R.id.id_square_searchcancle);

		id_search_searchbt = (ImageView) findViewById(R.id.id_search_searchbt);

		id_square_searchtv = (EditText) findViewById(R.id.id_square_searchtv);

		id_search_rb = (RadioGroup) findViewById(R.id.id_search_rb);
		id_search_goods = (RadioButton) findViewById(R.id.id_search_goods);
		id_search_shop = (RadioButton) findViewById(R.id.id_search_shop);
		id_search_add = (RadioButton) findViewById(R.id.id_search_add);
		id_search_goods.setChecked(true);
	}
}
