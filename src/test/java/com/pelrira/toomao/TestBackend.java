package com.pelrira.toomao;

import backend.ShopServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for the tests: one server per JVM on a free loopback port, started on
 * first use, with the system property "backend.origin" pointing the app's HttpDownloader at it.
 */
public final class TestBackend {
	private static ShopServer server;

	private TestBackend() {
	}

	/** The running server (started on first use). */
	public static synchronized ShopServer server() {
		if (server == null) {
			server = ShopServer.start(0);
			System.setProperty("backend.origin", server.origin());
		}
		return server;
	}

	/** Starts the server if needed and puts its state back to the seed (for a test's @Before). */
	public static void reset() {
		server().reset();
		// each test is a new start of the app: Common, which keeps the preferences of the
		// application it was made in and the double-tap clock, is made anew too
		try {
			java.lang.reflect.Field common = com.pelrira.toomao.common.Common.class.getDeclaredField("instance");
			common.setAccessible(true);
			common.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS code the server sent to the phone. */
	public static String smsCode(String phone) {
		server();
		return ShopServer.smsCode(phone);
	}

	/**
	 * Runs the main looper and sleeps a little, again and again, until the condition holds (the app
	 * does its HTTP on background threads and answers through Handlers); fails after about 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(a.getClass().getSimpleName() + " did not finish within 10 s");
			}
			Thread.sleep(10);
		}
		return start(shadowOf(a).getNextStartedActivity());
	}

	/** As waitFor, but lets the clock run 100 ms a step (for delayed posts and animations). */
	public static void settle(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s ");
			}
			Thread.sleep(10);
		}
	}
}
