/*
 * Search screen in which the activity itself listens to the category radio group, to editor
 * actions and to text changes in the search field. The view lookup, then initData, then setClick
 * run in that order, because setClick needs the views that initView found. A category change
 * toasts its id and label, each text change toasts, and an editor action toasts and opens
 * ChangeSearchActivity.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.square.ChangeSearchActivity;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,TextView.OnEditorActionListener,TextWatcher  {
	
	private ImageView id_search_searchbt;
	private EditText id_square_searchtv; 
	
	private RadioGroup id_search_rb;
	private RadioButton id_search_goods,id_search_shop,id_search_add;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		
		initView();
		initData();
		// setClick runs last, so the default selection made in initView fires no change callback
		// and no toast.
		setClick();	
	}
			
	private void setClick() {
		id_search_rb.setOnCheckedChangeListener(this);
		id_square_searchtv.setOnEditorActionListener(this);
		id_square_searchtv.addTextChangedListener(this);
	}
	
    public void onCheckedChanged(RadioGroup group, int checkedId) {
              // Stays empty when checkedId matches none of the three buttons, and then the toast
              // shows only the id.
              String rbName = "";
              if(id_search_goods.getId() == checkedId){
            	  rbName = id_search_goods.getText().toString();
              }else if(id_search_shop.getId() == checkedId){
            	  rbName = id_search_shop.getText().toString();
              }else if(id_search_add.getId() == checkedId){
            	  rbName = id_search_add.getText().toString();
              }
              Toast.makeText(this, "点击位置"+checkedId+rbName, Toast.LENGTH_SHORT).show();
  }
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Called on every change to the text, each keystroke included, so each edit raises a toast.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Toast.makeText(this, "你修改了文字",Toast.LENGTH_SHORT).show();
	}

	public void afterTextChanged(Editable s) {
		
	}
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Toast.makeText(this, "点击了确认",Toast.LENGTH_SHORT).show();
				
		// 跳转到显示信息
		Intent searchIntent = new Intent(this,ChangeSearchActivity.class);
		// The intent carries no extras, so the typed text is not handed to the next screen.
		startActivity(searchIntent);
				
		// Returning false reports the action as not consumed, so the default handling for it still
		// runs.
		return false;
	}
	private void whichChecked(){
		
	}
	private void initData() {
				
	}

	private void initView() {
		
		id_search_searchbt = (ImageView) findViewById(R.id.id_search_searchbt);
		id_square_searchtv = (EditText) findViewById(R.id.id_square_searchtv);
		id_search_rb = (RadioGroup) findViewById(R.id.id_search_rb);
		id_search_goods = (RadioButton) findViewById(R.id.id_search_goods);
		id_search_shop = (RadioButton) findViewById(R.id.id_search_shop);
		id_search_add = (RadioButton) findViewById(R.id.id_search_add);
		// Goods is the initial category; because the listener is not yet set, this selection
		// reaches no onCheckedChanged.
		id_search_goods.setChecked(true);
	}

}
