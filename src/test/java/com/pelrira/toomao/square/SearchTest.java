package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		TestBackend.reset();
	}

	@Test
	public void searchesGoods() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class).putExtra("keyword", "").putExtra("type", 0);
		final ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class, i).setup().get();
		((EditText) a.findViewById(R.id.id_search_et)).setText("茶");
		a.findViewById(R.id.id_search_msg).performClick();
		TestBackend.waitFor(() -> a.infos != null);
		assertEquals(4, a.infos.size());
	}

	@Test
	public void combined() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChangeSearchActivity.class).putExtra("keyword", "").putExtra("type", 0);
		final ChangeSearchActivity a = Robolectric.buildActivity(ChangeSearchActivity.class, i).setup().get();
		Thread.sleep(1000);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.widget.GridView g = ((com.pelrira.toomao.pull_refresh.PullToRefreshGridView) a.findViewById(R.id.id_goodslist_gv)).getRefreshableView();
		assertEquals(6, g.getAdapter().getCount());
	}
}
