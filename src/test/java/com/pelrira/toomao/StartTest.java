/*
 * Walks the app from its launcher screen under Robolectric: the first-run guide, the splash ad on
 * later runs, back on the splash, and switching tabs on the main screen. launch starts
 * LancherActivity through TestBackend, and TestBackend.next follows a screen to the one it opens.
 * shownTab checks that exactly one fragment is visible and that it has the expected class. The ad
 * test first runs HomeTest.home so that the splash image is stored and cached before the launch.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.my.MySelfFragment;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.square.FragmentLocal;
import com.pelrira.toomao.square.FragmentMerge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	static Activity launch() throws Exception {
		return TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), LancherActivity.class));
	}

	/** The tab's fragment, checked to be the only one shown. */
	static Fragment shownTab(Activity main, Class<?> tab) {
		Fragment shown = null;
		// Fails if two fragments are visible at once, and with a NullPointerException at getClass
		// if none is.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				assertTrue(shown == null);
				shown = f;
			}
		}
		assertEquals(tab, shown.getClass());
		return shown;
	}

	@Test
	public void firstRunGoesFromTheSplashThroughTheGuideToTheHomeTab() throws Exception {
		// After reset the app is on its first run, so the splash leads to the guide.
		Activity guide = TestBackend.next(launch());
		assertEquals(UserHelpActivity.class, guide.getClass());
		guide.findViewById(R.id.enterBt).performClick();
		Activity main = TestBackend.next(guide);
		assertEquals(MainActivity.class, main.getClass());
		shownTab(main, FragmentMerge.class);
	}

	@Test
	public void backOnTheSplashOpensNoScreenAfterwards() throws Exception {
		Activity splash = launch();
		splash.onBackPressed();
		// Even after TestBackend.quiet and five seconds of looper time, the splash that was backed
		// out of starts nothing.
		TestBackend.quiet();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void pullingPastTheGuidesLastPageOpensTheMainScreen() throws Exception {
		Activity guide = TestBackend.next(launch());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.pager);
		// Jumps without animation to the last of three pages and then drags 100 pixels leftward
		// past it, which the guide treats as leaving for MainActivity.
		pages.setCurrentItem(2, false);
		TestBackend.settle(() -> pages.getChildCount() == 3);
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(MainActivity.class, TestBackend.next(guide).getClass());
	}

	@Test
	public void laterRunShowsTheStoredAdWithItsCountdownAndGoesToTheMainScreen() throws Exception {
		MyApplication.getApplicationInstance().sp.putBooleanValue("user_help", true);
		// an earlier run's home feed stored the splash ad and loaded its picture
		HomeTest.home();
		// The ad's key is used as stored, and its picture must be in the image loader's disk cache
		// before launch.
		String ad = MyApplication.getApplicationInstance().sp.getValue("spalsh_img");
		TestBackend.settle(() -> MyApplication.getApplicationInstance().imageLoader.getDiskCache().get(ad) != null);
		Activity splash = launch();
		TestBackend.settle(() -> ((TextView) splash.findViewById(R.id.count)).getText().length() > 0);
		// The countdown label starts at 3.
		assertEquals("跳过3", ((TextView) splash.findViewById(R.id.count)).getText().toString());
		splash.findViewById(R.id.lancher_adv).performClick();
		Activity main = TestBackend.next(splash);
		assertEquals(MainActivity.class, main.getClass());
		// the tapped ad opens its link from the main screen
		assertEquals("102", HomeTest.started(main, ActivityNewShopInfo.class).getStringExtra("shopId"));
	}

	@Test
	public void tabButtonsShowTheirTabsAndTheCartAsksAGuestToSignIn() throws Exception {
		Activity main = HomeTest.home();
		main.findViewById(R.id.tab_bt_region).performClick();
		shownTab(main, FragmentLocal.class);
		main.findViewById(R.id.tab_bt_my).performClick();
		shownTab(main, MySelfFragment.class);
		main.findViewById(R.id.tab_bt_message).performClick();
		// For a guest the message tab starts LoginActivity instead of switching tabs, records
		// tab_car in Common, and leaves the My tab shown.
		HomeTest.started(main, LoginActivity.class);
		assertEquals("tab_car", Common.getInstance().getWhere());
		shownTab(main, MySelfFragment.class);
		main.findViewById(R.id.tab_bt_shopping).performClick();
		shownTab(main, FragmentMerge.class);
	}
}
