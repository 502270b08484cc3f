/*
 * Checks the load-more rule of three list widgets. Scrolling to the end fires the load listener
 * once. Moving back and forth at the end fires nothing more until the widget is told the load is
 * complete. After that, reaching the new end fires it again. Each test counts the calls in loads
 * and scrolls through setSelection or scrollBy.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Reaching a list's end loads the next page once, until the load is complete. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh host activity
	 * and a counter back at zero.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A one-element array so the anonymous listeners and lambdas can increment it.
	 */
	private final int[] loads = new int[1];

	private ArrayAdapter<String> rows(ListView list, int n) {
		// Backed by a mutable ArrayList because Collections.nCopies is immutable, and the later
		// addAll on the adapter would throw UnsupportedOperationException.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new ArrayList<String>(Collections.nCopies(n, "row")));
		list.setAdapter(adapter);
		return adapter;
	}

	private void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// setSelection takes effect through layout posted to the looper, so the idle runs it and
		// the scroll callbacks fire before the asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void refreshSwipyLayoutLoadsOnceAtTheEnd() {
		RefreshSwipyLayout layout = new RefreshSwipyLayout(activity);
		ListView list = new ListView(activity);
		ArrayAdapter<String> adapter = rows(list, 40);
		layout.addView(list);
		activity.setContentView(layout);
		layout.setOnLoadListener(() -> loads[0]++);
		scrollTo(list, 0);
		assertEquals(0, loads[0]);
		// End, back to row 30, end again: the count must stay at one, because no load was marked
		// complete in between.
		scrollTo(list, 39);
		scrollTo(list, 30);
		scrollTo(list, 39);
		assertEquals(1, loads[0]);
		// 40 rows plus 20 makes 60, so the new last index is 59.
		adapter.addAll(Collections.nCopies(20, "more"));
		layout.onRefreshComplete();
		scrollTo(list, 59);
		assertEquals(2, loads[0]);
	}

	@Test
	public void pullToRefreshListViewPullsUpOnceAtTheEnd() {
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.setMode(PullToRefreshBase.Mode.BOTH);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				loads[0]++;
			}
		});
		ListView list = view.getRefreshableView();
		rows(list, 40);
		activity.setContentView(view);
		scrollTo(list, 39);
		// Stepping back one row and returning to the end must not fire a second pull-up.
		scrollTo(list, 38);
		scrollTo(list, 39);
		assertEquals(1, loads[0]);
	}

	@Test
	public void pullLoadMoreRecyclerViewLoadsOnceAtTheEnd() {
		PullLoadMoreRecyclerView view = new PullLoadMoreRecyclerView(activity);
		view.setLinearLayout();
		view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				TextView row = new TextView(activity);
				row.setHeight(100);
				return new RecyclerView.ViewHolder(row) {
				};
			}

			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			public int getItemCount() {
				return 40;
			}
		});
		view.setPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}
		});
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();
		// Reaches into the widget's own layout: the RecyclerView is taken as the second child of
		// its first child, so a change to that layout breaks this cast.
		RecyclerView recycler = (RecyclerView) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
		// 40 rows of 100 px make about 4000 px of content, so 2000 px stays short of the end; the
		// next 5000 px passes it.
		recycler.scrollBy(0, 2000);
		assertEquals(0, loads[0]);
		recycler.scrollBy(0, 5000);
		recycler.scrollBy(0, -300);
		recycler.scrollBy(0, 300);
		assertEquals(1, loads[0]);
		// Marking the load complete re-arms the widget, so the same small move at the end fires a
		// second load.
		view.setPullLoadMoreCompleted();
		recycler.scrollBy(0, -300);
		recycler.scrollBy(0, 300);
		assertEquals(2, loads[0]);
	}
}
