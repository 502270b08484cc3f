package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	static Activity launch() throws Exception {
		return TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), LancherActivity.class));
	}

	@Test
	public void firstRunGoesFromSplashThroughGuideToMain() throws Exception {
		Activity guide = TestBackend.next(launch());
		assertEquals(UserHelpActivity.class, guide.getClass());
		guide.findViewById(R.id.enterBt).performClick();
		Activity main = TestBackend.next(guide);
		assertEquals(MainActivity.class, main.getClass());
	}
}
