/*
 * Shared set-up for the square tests: start resets the backend to its seed and, for a non-null
 * userId, stores that user's session token, while stored reads a backend record that tests inspect
 * or edit.
 */
package com.pelrira.toomao.square;

import com.google.gson.JsonObject;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.TestBackend;

/** Test set-up for the goods, shop and search screens. */
final class Session {
	private Session() {
	}

	/**
	 * The backend back to its seed and, unless userId is null, that user's session stored as
	 * LoginActivity stores it.
	 */
	static void start(String userId) throws Exception {
		TestBackend.reset();
		if (userId != null) {
			MyApplication.getApplicationInstance().sp.putValue("sessionToken", TestBackend.server().store().login(userId));
		}
	}

	static JsonObject stored(String table, String id) {
		return TestBackend.server().store().get(table, id);
	}
}
