/*
 * Launches the app from its launcher intent under Robolectric, waits for each screen to settle,
 * and prints its class and the texts of its shown views, depth first.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartProgram; no test of the suite): runs the
 * manifest's launcher activity with the backend stand-in up, lets the splash pass and prints the
 * screen it opens with its visible texts; on this first run that is the guide, whose button then
 * opens the main screen, printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Test
	public void start() throws Exception {
		// Called first so the server exists before the splash sends its first requests.
		TestBackend.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// start launches the splash and next waits for the screen it opens.
		Activity screen = TestBackend.next(TestBackend.start(launch));
		print(screen);
		if (screen instanceof UserHelpActivity) {
			screen.findViewById(R.id.enterBt).performClick();
			print(TestBackend.next(screen));
		}
	}

	static void print(Activity screen) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			// Thirty steps of 100 ms looper time plus 30 ms real sleep give posted tasks three
			// simulated seconds and background threads about a second of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			// Hidden or fully transparent children are skipped with their whole subtree, so only
			// texts on screen are printed.
			if (child.getVisibility() == View.VISIBLE && child.getAlpha() > 0) {
				print(child);
			}
		}
	}
}
