/*
 * Shows a shop's products in a list placed under a background image whose height comes from the
 * arguments. onActivityCreated reads shopInfo, need and myShopId and builds the views only when
 * arguments exist. Rows zoom in in order when the list is laid out. Tapping a row opens
 * ActivityGoodsInfo with that product's id and image URL, started through
 * ActivityTransitionLauncher with the tapped row as the source view.
 */
package com.pelrira.toomao.newsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterShopInfoGoodsNew;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.custom_widget.HeightListView;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;

public class FragmentAllGoods extends Fragment implements AdapterView.OnItemClickListener {

	private View parentView;
	private AdapterShopInfoGoodsNew adapter;
	private HeightListView id_shopinfo_allgoodslv;
	private ShopInfo shopInfo;
	private String myShopId;
	private int needHeight;
	private ImageView id_allgoods_bgiv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_shopinfo_goods, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			shopInfo = b.getParcelable("shopInfo");
			needHeight = b.getInt("need");
			myShopId = b.getString("myShopId");
			initView();
			setClick();
		}
	}

	private void initView() {
		id_allgoods_bgiv = (ImageView) parentView
				.findViewById(R.id.id_allgoods_bgiv);
		id_shopinfo_allgoodslv = (HeightListView) parentView
				.findViewById(R.id.id_shopinfo_allgoodslv);
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
		// ORDER_NORMAL animates the children from first to last.
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		id_shopinfo_allgoodslv.setLayoutAnimation(lac);
		id_shopinfo_allgoodslv.startLayoutAnimation();
		id_allgoods_bgiv.getLayoutParams().height = needHeight;
		// The adapter gets the product list together with both myShopId and the shop's own id.
		adapter = new AdapterShopInfoGoodsNew(getContext(),
				shopInfo.getProducts(), myShopId, shopInfo.getId());
		id_shopinfo_allgoodslv.setFocusable(false);
		id_shopinfo_allgoodslv.setAdapter(adapter);
	}

	private void setClick() {
		id_shopinfo_allgoodslv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		Intent intent = new Intent(getContext(), ActivityGoodsInfo.class);
		// The position indexes getProducts directly, so it relies on the adapter showing that same
		// list in the same order.
		intent.putExtra("goodId", shopInfo.getProducts().get(position)
				.getId());
		intent.putExtra("imgUrl", shopInfo.getProducts()
				.get(position).getImage());
		ActivityTransitionLauncher.with(getContext()).from(view)
				.launch(intent);
	}

	private Activity context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Returns the Activity saved in onAttach, which is null before attach.
	 */
	private Activity getContext() {
		return context;
	}

}
