/*
 * Hosts the five bottom tabs and routes every tab change through openTab or selectTab. Fragments
 * are tagged "tab" plus their index in the fragment manager, which is the only record of them.
 * findTab therefore both finds a built tab and tells whether a tab has been built. When created or
 * started again, the screen acts on one-shot entry flags left in preferences and in Common's
 * "where". It also listens on EventBus for tab changes, sign-in results and the unread dot.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddShopEvent;
import com.pelrira.toomao.eventbus_event.MainTabChangeEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.eventbus_event.RefreshActiveEvent;
import com.pelrira.toomao.fragments.FindFragment;
import com.pelrira.toomao.fragments.ShoppingCar;
import com.pelrira.toomao.my.MySelfFragment;
import com.pelrira.toomao.square.FragmentLocal;
import com.pelrira.toomao.square.FragmentMerge;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

/**
 * Main screen: five tab fragments behind the bottom bar. A tab's fragment is added the first time
 * the tab is shown and afterwards only hidden and shown, because the tabs register with EventBus
 * when their views are built and never unregister.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	static final int TAB_SHOPPING = 0;
	static final int TAB_ACTIVE = 1;
	static final int TAB_REGION = 2;
	static final int TAB_CAR = 3;
	/**
	 * Each tab index selects an entry in all five arrays below and forms the fragment tag, so
	 * TAB_CAR is stored as "tab3".
	 */
	static final int TAB_MY = 4;

	/** Bottom-bar ids in tab order; the fourth slot, named message in R, holds the cart. */
	final int[] buttonIds = { R.id.tab_bt_shopping, R.id.tab_bt_active, R.id.tab_bt_region,
			R.id.tab_bt_message, R.id.tab_bt_my };
	final int[] imageIds = { R.id.tab_img_shopping, R.id.tab_img_active, R.id.tab_img_region,
			R.id.tab_img_message, R.id.tab_img_my };
	final int[] textIds = { R.id.tab_text_shopping, R.id.tab_text_active, R.id.tab_text_region,
			R.id.tab_text_message, R.id.tab_text_my };
	final int[] icons = { R.drawable.nav_shopping, R.drawable.nav_active, R.drawable.nav_region,
			R.drawable.nav_shopping_car, R.drawable.nav_my };
	final int[] selectedIcons = { R.drawable.nav_shopping_select, R.drawable.nav_active_select,
			R.drawable.nav_region_select, R.drawable.nav_shopping_car_select, R.drawable.nav_my_select };

	/**
	 * -1 matches no tab, so the first selectTab always builds and shows a fragment.
	 */
	int current = -1;
	SharedPreferencesHelper sp = null;
	/** City the Find tab was last shown for; a different "areaid" on return reloads that tab. */
	String areaid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		sp = MyApplication.getApplicationInstance().sp;
		areaid = sp.getValue("areaid");
		for (int i = 0; i < buttonIds.length; i++) {
			findViewById(buttonIds[i]).setOnClickListener(this);
		}
		// Registered in onCreate and unregistered in onDestroy, so tab events are handled for the
		// whole life of the screen.
		EventBus.getDefault().register(this);
		selectTab(TAB_SHOPPING);
		handleEntry();
	}

	/**
	 * Started again with CLEAR_TOP (splash, guide, city search, shop page): the city may have
	 * changed and the splash may have left an ad tap or a notification to act on.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent that just arrived.
		setIntent(intent);
		FindFragment find = (FindFragment) findTab(TAB_ACTIVE);
		String newAreaid = sp.getValue("areaid");
		// Only a Find tab with a built view is refreshed; otherwise the new city is only
		// remembered.
		if (find != null && find.getView() != null) {
			find.refreshTitleCity();
			if (newAreaid != null && !newAreaid.equals(areaid)) {
				EventBus.getDefault().post(new RefreshActiveEvent(""));
			}
		}
		// Stored in every case, so a city change seen while Find is not built triggers no refresh
		// later.
		areaid = newAreaid;
		handleEntry();
	}

	/**
	 * A tapped splash ad opens its link the way the home feed opens its ads; a launch from a push
	 * notification opens the message list.
	 */
	final void handleEntry() {
		if ("yes".equals(sp.getValue("click_lancher_adv"))) {
			// Reset before the link opens, so each ad tap is acted on at most once.
			sp.putValue("click_lancher_adv", "no");
			String url = sp.getValue("spalsh_url");
			if (!Common.getInstance().isEmpty(url)) {
				Common.getInstance().webGo(this, findViewById(R.id.main_content), url, null, false);
			}
		}
		String where = Common.getInstance().getWhere();
		if ("notification".equals(where)) {
			// Cleared first, so the flag is used only once, even for a guest for whom nothing
			// opens.
			Common.getInstance().setWhere(null);
			if (Common.getInstance().isLogin()) {
				startActivity(new Intent(this, ActivityChatList.class));
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		} else if ("shopInfo".equals(where)) {
			Common.getInstance().setWhere(null);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttonIds.length; i++) {
			if (v.getId() == buttonIds[i]) {
				openTab(i);
				return;
			}
		}
	}

	/**
	 * Shows a tab; a guest asking for the cart is sent to sign in, and LoginActivity answers with
	 * AddShopEvent("select_car").
	 */
	final void openTab(int index) {
		// MainTabChangeEvent passes its index straight in, so indices outside 0 to 4 are ignored
		// here.
		if (index < 0 || index >= buttonIds.length) {
			return;
		}
		if (index == TAB_CAR && !Common.getInstance().isLogin()) {
			// Remembered so that the sign-in result can be routed to the cart tab.
			Common.getInstance().setWhere("tab_car");
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			return;
		}
		selectTab(index);
	}

	final Fragment findTab(int index) {
		return getSupportFragmentManager().findFragmentByTag("tab" + index);
	}

	/**
	 * Any index other than 1 to 4, including TAB_SHOPPING, builds the home tab.
	 */
	final Fragment newTab(int index) {
		switch (index) {
		case TAB_ACTIVE:
			return new FindFragment();
		case TAB_REGION:
			return new FragmentLocal();
		case TAB_CAR:
			return new ShoppingCar();
		case TAB_MY:
			return new MySelfFragment();
		default:
			return new FragmentMerge();
		}
	}

	/**
	 * Hides the shown tab and shows the chosen one, adding its fragment on first use. Choosing the
	 * tab already shown scrolls the home and Find lists back to the top.
	 */
	final void selectTab(int index) {
		// A second tap on the shown tab does no fragment work; only the home and Find lists react
		// to it.
		if (index == current) {
			Fragment f = findTab(index);
			if (f instanceof FragmentMerge) {
				((FragmentMerge) f).smoothToTop();
			} else if (f instanceof FindFragment) {
				((FindFragment) f).smoothToTop();
			}
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Every other tab is hidden, also those a recreated screen got back from its saved state.
		for (int i = 0; i < buttonIds.length; i++) {
			Fragment other = findTab(i);
			if (i != index && other != null && !other.isHidden()) {
				// Leaving the cart leaves its edit mode and clears its check marks.
				if (other instanceof ShoppingCar) {
					((ShoppingCar) other).setUnselect(false);
				}
				// hide keeps the fragment and its view, so the tab's state is still there when it
				// is shown again.
				ft.hide(other);
			}
		}
		Fragment f = findTab(index);
		if (f == null) {
			// A tab is added only when its tag is absent, so each tab has at most one fragment.
			ft.add(R.id.main_content, newTab(index), "tab" + index);
		} else {
			ft.show(f);
		}
		// Allowing state loss lets a tab change that comes from an event go through even after the
		// state has been saved.
		ft.commitAllowingStateLoss();
		// Runs the transaction at once, so findTab sees a newly added tab right away, which the
		// RedPointEvent handler depends on.
		fm.executePendingTransactions();
		current = index;
		// Every tab's icon and text colour is redrawn, with the chosen tab highlighted in orange.
		for (int i = 0; i < buttonIds.length; i++) {
			((ImageView) findViewById(imageIds[i])).setImageResource(i == index ? selectedIcons[i] : icons[i]);
			((TextView) findViewById(textIds[i])).setTextColor(getResources().getColor(
					i == index ? R.color.orange : R.color.nav_text_color));
		}
	}

	public void onEventMainThread(MainTabChangeEvent event) {
		openTab(event.getMsg());
	}

	/**
	 * These messages go straight to selectTab, skipping openTab's guest check for the cart.
	 */
	public void onEventMainThread(AddShopEvent event) {
		if ("select_car".equals(event.getMsg())) {
			selectTab(TAB_CAR);
		} else if ("login_from_my".equals(event.getMsg())) {
			selectTab(TAB_MY);
		}
	}

	/** Shows or hides the unread dot on every tab built so far. */
	public void onEventMainThread(RedPointEvent event) {
		// Any message other than "visible" hides the dot.
		boolean visible = "visible".equals(event.getMsg());
		for (int i = 0; i < buttonIds.length; i++) {
			Fragment f = findTab(i);
			// Tabs not yet built, or without a view, are passed over and miss this update.
			if (f == null || f.getView() == null) {
				continue;
			}
			if (f instanceof FragmentMerge) {
				((FragmentMerge) f).dropVis(visible);
			} else if (f instanceof FindFragment) {
				((FindFragment) f).dropVis(visible);
			} else if (f instanceof ShoppingCar) {
				((ShoppingCar) f).dropVis(visible);
			} else if (f instanceof MySelfFragment) {
				((MySelfFragment) f).dropVis(visible);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Fragment car = findTab(TAB_CAR);
		// Only "tab3" can ever hold a ShoppingCar, because newTab builds one for TAB_CAR alone, so
		// the cast holds.
		if (car != null) {
			((ShoppingCar) car).clearCache();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
