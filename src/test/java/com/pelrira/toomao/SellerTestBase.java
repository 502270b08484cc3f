/*
 * Base for the seller tests: before each test it clears AlbumHelper's singleton, resets
 * TestBackend and signs in with the seller's phone number. Its helpers tap, type and read views,
 * follow the activities a screen started, and play the device's camera, crop screen and gallery.
 * Every tap first advances the main looper a second and then runs it, so tasks the app posts are
 * done before the test reads anything. Polling goes through TestBackend.waitFor.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.AlbumHelper;
import com.pelrira.toomao.common.Common;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The seller's screens: each test starts signed in as the seller of shop 101. */
@RunWith(RobolectricTestRunner.class)
public abstract class SellerTestBase {
	/**
	 * The rule from TestBackend wraps every test in the subclasses.
	 */
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void signInAsSeller() throws Exception {
		// the album helper outlives a test's Application: each test starts with a fresh one
		Field f = AlbumHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Setting the static field to null through reflection makes the next use build a new
		// helper instead of one holding an earlier test's state.
		f.set(null, null);
		// The reset has to come before the login, so the login runs against the freshly seeded
		// store.
		TestBackend.reset();
		TestBackend.login("13800000002");
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		TestBackend.waitFor(condition);
	}

	/** A tap a second after the last one (the app drops double taps), with the looper run. */
	static void click(View v) {
		// Advancing a second before each tap keeps consecutive taps far enough apart that the app
		// does not drop them; idling afterwards runs what the tap posted.
		later();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A second later, with what the app scheduled for then done. */
	static void later() {
		// Moves the main looper's clock forward one second and runs every task due by then,
		// including delayed ones.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) throws Exception {
		// Only the latest toast counts, so a toast from an earlier step with the same text would
		// also satisfy the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent of the screen the activity opened last, checked to open the given screen. */
	static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be followed once; if nothing was started the next line throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens, as the app does, the screen the activity started last. */
	static <T extends Activity> ActivityController<T> open(Activity a, Class<T> screen) {
		// setup runs the new activity through create, start and resume with the intent the app
		// built.
		return Robolectric.buildActivity(screen, started(a, screen)).setup();
	}

	/** Taps "camera" in the photo sheet and plays the camera: a picture into its output file. */
	static void takePhoto(Activity a) throws Exception {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera));
		// The camera is started for a result; its EXTRA_OUTPUT names the file the app will read,
		// which is why the picture is written there.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri is used as a file path, so it must be a file Uri.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			picture().compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		// The result carries no data, as with a camera that wrote to EXTRA_OUTPUT; the app finds
		// the picture in the file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Plays the system crop screen the activity opened: it answers the cropped picture. */
	static void crop(Activity a) {
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer carries the bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
	}

	static Bitmap picture() {
		// A blank 8×8 ARGB_8888 bitmap, just large enough for compress and decode.
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	/** Plays the device: a new picture in the gallery's camera album. */
	static void addToGallery(String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// The relative path puts the picture in the camera album the pickers list.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		Uri image = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The DATA column gives the file path MediaStore assigned to the row; the file must exist
		// with real PNG bytes before screens load it.
		try (Cursor c = r.query(image, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			// The assigned directory may not exist yet.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Fills the local area table, as the splash does. */
	static void loadAreas() {
		Common.getInstance().insertAllCitysIntuDatabase(RuntimeEnvironment.getApplication());
	}

	/** Taps the area's button in the picker's grid. */
	static void pickArea(Activity a, int grid, String name) {
		GridView g = a.findViewById(grid);
		// Builds each cell through the adapter and taps the first one whose label matches.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View cell = g.getAdapter().getView(i, null, g);
			if (name.equals(((TextView) cell.findViewById(R.id.city_grid_item)).getText().toString())) {
				click(cell.findViewById(R.id.btn));
				return;
			}
		}
		// Fails naming the area when the grid has no cell with that label.
		throw new AssertionError("no area " + name);
	}

	static JsonObject stored(String table, String id) {
		return TestBackend.server().store().get(table, id);
	}
}
