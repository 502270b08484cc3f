package com.pelrira.toomao.square;

import com.google.gson.JsonObject;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.TestBackend;
import com.pelrira.toomao.common.Common;

import java.lang.reflect.Field;

/** Test set-up for the goods, shop and search screens. */
final class Session {
	private Session() {
	}

	/**
	 * The backend back to its seed, a new Common (the app's singleton outlives each test's
	 * application) and, unless userId is null, that user's session stored as LoginActivity stores it.
	 */
	static void start(String userId) throws Exception {
		TestBackend.reset();
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		if (userId != null) {
			MyApplication.getApplicationInstance().sp.putValue("sessionToken", TestBackend.server().store().login(userId));
		}
	}

	static JsonObject stored(String table, String id) {
		return TestBackend.server().store().get(table, id);
	}
}
