/*
 * Robolectric tests of two search screens against the seeded backend: ActivitySearch, with one
 * result list, and ChangeSearchActivity, whose goods pager has three sort tabs beside a shop
 * pager. Both screens are built with an empty keyword and type 0, and then a keyword is typed and
 * the search is triggered. combined sets the shared field c, which list, count, tab and column all
 * read, so it must run first. Results load asynchronously and are awaited by polling adapter
 * counts.
 */
package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/** The goods search as the home screen opens it, after searching keyword with the search icon. */
	private ActivitySearch search(String keyword) throws Exception {
		Session.start(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class).putExtra("keyword", "").putExtra("type", 0);
		ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class, i).setup().get();
		((EditText) a.findViewById(R.id.id_search_et)).setText(keyword);
		a.findViewById(R.id.id_search_msg).performClick();
		return a;
	}

	@Test
	public void searchesGoodsByKeyword() throws Exception {
		final ActivitySearch a = search("茶");
		TestBackend.waitFor(() -> a.infos != null);
		// Two seconds of looper time let delayed main-thread work run, so the result rows are
		// bound before they are read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, a.findViewById(R.id.id_searchitem_nonetll).getVisibility());
		assertEquals(4, a.searchGoodsAdapter.getItemCount());
		// findViewById returns the first match in the view tree, here the title of the first row;
		// the tap below uses that same row.
		assertEquals("羊岩勾青", ((TextView) a.findViewById(R.id.id_searchitem_goodstitle)).getText().toString());
		a.findViewById(R.id.id_searchitem_retrl).performClick();
		assertEquals("202", shadowOf(a).getNextStartedActivity().getStringExtra("goodId"));
	}

	@Test
	public void refusesAnEmptyKeywordAndShowsNoResult() throws Exception {
		// A single space counts as empty: the screen shows a toast instead of searching.
		final ActivitySearch a = search(" ");
		ShadowLooper.idleMainLooper();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.id_search_et)).setText("咖啡");
		a.findViewById(R.id.id_search_msg).performClick();
		TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.id_nonet_nonettext)).getText().toString().equals("暂时没搜索到宝贝"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_nonet_nonet).getVisibility());
	}

	private ChangeSearchActivity c;

	/** The combined search as its entry screen opens it (keyword, type), with its first lists loaded. */
	private void combined() throws Exception {
		Session.start(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChangeSearchActivity.class).putExtra("keyword", "").putExtra("type", 0);
		c = Robolectric.buildActivity(ChangeSearchActivity.class, i).setup().get();
		// Six goods is what the default tab loads first for the empty keyword; the sales tab
		// reaches 9 only after scrolling.
		TestBackend.waitFor(() -> count(0) == 6);
	}

	/** The list of the goods tab (0 default order, 1 sales, 2 price) or, with shop, of the shop tab. */
	private AbsListView list(String pager, int tab) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; the
		// page must already exist, or f is null.
		Fragment f = c.getSupportFragmentManager().findFragmentByTag("android:switcher:" + (pager.equals("shop") ? R.id.id_sshop_vpager : R.id.id_sgoods_vpager) + ":" + tab);
		// getRefreshableView unwraps the pull-to-refresh view to the list inside it.
		return ((PullToRefreshBase<? extends AbsListView>) f.getView().findViewById(pager.equals("shop") ? R.id.id_goodslist_lv : R.id.id_goodslist_gv)).getRefreshableView();
	}

	private int count(int tab) {
		AbsListView l = list("goods", tab);
		// Returns 0 while the list or its adapter is unset, so waitFor can poll this before the
		// first load ends.
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	@Test
	public void searchesGoodsAndShops() throws Exception {
		combined();
		EditText box = c.findViewById(R.id.id_result_et);
		shadowOf(c).setCurrentFocus(box); // typing into the box focuses it
		box.setText("茶");
		box.onEditorAction(EditorInfo.IME_NULL);
		TestBackend.waitFor(() -> count(0) == 4);

		c.findViewById(R.id.id_sresult_type).performClick();
		// The type button opens a popup; choosing shop loads the first tab of the shop pager.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_skey_shop).performClick();
		TestBackend.waitFor(() -> list("shop", 0).getAdapter() != null && list("shop", 0).getAdapter().getCount() == 2);
		// One second lets the list lay out its rows, since getChildAt sees only rows already
		// added.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View row = list("shop", 0).getChildAt(1);
		assertEquals("西湖茶庄", ((TextView) row.findViewById(R.id.id_info_shopname)).getText().toString());
		// Clicking position 1, the second shop, starts the shop screen with that shop's id.
		list("shop", 0).performItemClick(row, 1, 1);
		assertEquals("102", shadowOf(c).getNextStartedActivity().getStringExtra("shopId"));
	}

	/** Taps the goods tab (0 default order, 1 sales, 2 price) and lets the pager settle. */
	private void tab(int index) {
		((ViewGroup) ((ViewGroup) c.findViewById(R.id.id_sgoods_tab)).getChildAt(0)).getChildAt(index).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pager = c.findViewById(R.id.id_sgoods_vpager);
		pager.computeScroll(); // what the next two frames' drawing does: the slide ends
		pager.computeScroll();
		// The second idle lets the newly shown page load its list.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private List<String> column(int tab, boolean price) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(tab); i++) {
			GoodsByCate g = (GoodsByCate) list("goods", tab).getAdapter().getItem(i);
			out.add(price ? g.getPrice() : g.getName());
		}
		return out;
	}

	@Test
	public void sortsByPriceUpAndDown() throws Exception {
		combined();
		// The first tap on the price tab sorts in ascending order, so 19.90 comes first.
		tab(2);
		TestBackend.waitFor(() -> count(2) == 6);
		assertEquals("19.90", column(2, true).get(0));
		// Tapping the same tab again reverses the order to descending, and a third tap returns it
		// to ascending.
		tab(2);
		TestBackend.waitFor(() -> column(2, true).get(0).equals("688.00"));
		assertEquals("458.00", column(2, true).get(1));
		tab(2);
		TestBackend.waitFor(() -> column(2, true).get(0).equals("19.90"));
	}

	@Test
	public void loadsTheNextPageInSalesOrder() throws Exception {
		combined();
		tab(1);
		TestBackend.waitFor(() -> count(1) == 6);
		// Five scrolls of 300 px reach the end of the list, which loads the next page.
		for (int k = 0; k < 5; k++) {
			list("goods", 1).scrollListBy(300);
			ShadowLooper.idleMainLooper();
		}
		TestBackend.waitFor(() -> count(1) == 9);
		// Nine distinct names show that the next page was appended without repeating the first
		// six.
		assertEquals(9, new java.util.HashSet<String>(column(1, false)).size());
		assertEquals("羊岩勾青", column(1, false).get(8));
	}
}
