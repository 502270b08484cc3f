/*
 * Shared harness for the Robolectric tests. It starts one ShopServer lazily and publishes its
 * origin as a system property. It also gives the tests helpers to reset app state, log in, run the
 * main looper until background work settles, and step from one screen to the next. Every waiting
 * helper polls: it idles the main looper in a loop against a wall-clock deadline, because the
 * app's network answers come in on other threads and are posted back through Handlers. reset()
 * belongs before a test touches the app, and the settle() rule tidies up after it.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import backend.ShopServer;

import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for the tests: one server per JVM on a free loopback port, started on
 * first use, with the system property "backend.origin" pointing the app's HttpDownloader at it.
 */
public final class TestBackend {
	/**
	 * Lives for the whole JVM; it is only written inside the synchronized server(), so concurrent
	 * first calls cannot start two servers.
	 */
	private static ShopServer server;

	private TestBackend() {
	}

	/** The running server (started on first use). */
	public static synchronized ShopServer server() {
		if (server == null) {
			server = ShopServer.start(0);
			// Set once, right after the start; reset() and smsCode() both go through server(), so
			// the property is in place before a test drives the app.
			System.setProperty("backend.origin", server.origin());
		}
		return server;
	}

	/**
	 * Starts the server if needed and puts its state back to the seed (for a test's @Before). The
	 * app's singletons outlive a test in Robolectric's shared class loader (Common keeps the first
	 * test's preferences and its last tap time, EventBus the screens of earlier tests): they start
	 * afresh, and no WeChat account is signed in.
	 */
	public static void reset() {
		server().reset();
		try {
			// Each row pairs a class with the name of one of its static fields, which is then
			// cleared by reflection; a renamed or missing field surfaces as IllegalStateException
			// and fails the test's setup.
			for (Object[] f : new Object[][] { { com.pelrira.toomao.common.Common.class, "instance" },
					{ com.pelrira.toomao.tools.ApkTools.class, "instance" },
					{ com.pelrira.toomao.eventbus.EventBus.class, "defaultInstance" },
					{ de.greenrobot.event.EventBus.class, "defaultInstance" } }) {
				Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				field.setAccessible(true);
				// The target is null because the fields are static.
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		cn.sharesdk.wechat.friends.Wechat.setAccount(null);
	}

	/**
	 * Logs a seeded user in (password 123456) through LoginActivity, which stores the session and
	 * profile as after a login by hand.
	 */
	public static void login(String phone) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.secret_edt)).setText("123456");
		// Moves the shadow clock on a second so the tap is not taken as a repeat of an earlier one
		// (see WalletTest.click).
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		login.findViewById(R.id.loginBt).performClick();
		// The answer to the login request comes on another thread; the activity finishing is the
		// sign that the session was stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/**
	 * For each test class, `@Rule public final TestRule settle = TestBackend.settle();`: after each
	 * test it waits until all is quiet and takes the test's windows down, so that no late answer
	 * (a running countdown's tick, say) lays out a screen at the next test's start.
	 */
	public static TestRule settle() {
		return new TestWatcher() {
			@Override
			protected void finished(Description description) {
				quiet();
				// Removing each root view with immediate set to true detaches it now, not on a
				// later looper pass that would fall in the next test.
				WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
				for (String name : windows.getViewRootNames()) {
					windows.removeView(windows.getRootView(name), true);
				}
			}
		};
	}

	/**
	 * Runs the main looper until (for up to 5 s) no thread is busy in the app, its image loader or
	 * a stand-in SDK; the app's lists then hold what their adapters were last told of, so a test
	 * may lay them out.
	 */
	public static void quiet() {
		// Needs three rounds in a row, 10 ms apart, in which no matching thread is seen; one busy
		// sighting sets the count back to 0. After 5 s it gives up without failing.
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// One last idle runs whatever the last busy thread posted back just before it ended.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Snapshots every live thread's stack and counts a thread as busy when the text of any frame
	 * names the app's package, one of the two SDK packages, or an image-loader display task. The
	 * calling thread is skipped, because its own stack always holds the test package.
	 */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			String stack = Arrays.toString(t.getValue());
			if (t.getKey() != Thread.currentThread() && (stack.contains("com.pelrira.toomao.") || stack.contains("com.easemob.")
					|| stack.contains("cn.jpush.") || stack.contains("DisplayImageTask") || stack.contains("DisplayBitmapTask"))) {
				return true;
			}
		}
		return false;
	}

	/** The last SMS code the server sent to the phone. */
	public static String smsCode(String phone) {
		// Called only for its side effect: the server must exist before its static SMS record is
		// read.
		server();
		return ShopServer.smsCode(phone);
	}

	/**
	 * Runs the main looper and sleeps a little, again and again, until the condition holds (the app
	 * does its HTTP on background threads and answers through Handlers); fails after about 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Unlike settle(Callable), this never moves the shadow clock, so it fits waits on real
		// threads, not on delayed posts. Boolean.TRUE.equals treats a null answer as false.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Starts (creates, shows, resumes) the activity the intent names. */
	public static Activity start(Intent intent) throws Exception {
		// The intent must name a component; one without a component throws NullPointerException
		// here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Lets the clock run (100 ms a step) until the screen finishes, then starts the screen it
	 * opened; fails after about 10 s.
	 */
	public static Activity next(Activity a) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!a.isFinishing()) {
			// idleFor moves the shadow clock 100 ms and runs what falls due, so a screen that
			// finishes after a delayed post gets there; the 10 ms sleep lets real threads run
			// between steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(a.getClass().getSimpleName() + " did not finish within 10 s");
			}
			Thread.sleep(10);
		}
		// getNextStartedActivity consumes the intent; if the screen finished without starting one,
		// the null intent throws inside start.
		return start(shadowOf(a).getNextStartedActivity());
	}

	/** As waitFor, but lets the clock run 100 ms a step (for delayed posts and animations). */
	public static void settle(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the first step, so one already true returns at once
		// without moving the clock.
		while (!Boolean.TRUE.equals(condition.call())) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s ");
			}
			Thread.sleep(10);
		}
	}
}
