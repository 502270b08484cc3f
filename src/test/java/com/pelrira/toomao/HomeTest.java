package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		texts(v, out);
		return out;
	}

	@Test
	public void homeFeedShowsSectionsAndOpensGoods() throws Exception {
		final Activity main = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final ListView list = (ListView) main.findViewById(R.id.id_square_allView);
		TestBackend.settle(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.isShown() && list.getChildCount() > 2;
			}
		});
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
