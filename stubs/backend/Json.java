/*
 * Stand-in for the shop's backend: small helpers for the JsonObjects that hold its state.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {
	private Json() {
	}

	/** A member as text (numbers and booleans too), or null when absent or JSON null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	/** {"results":[...]}, with [] when there is nothing. */
	public static JsonObject results(Iterable<? extends JsonElement> items) {
		JsonArray array = new JsonArray();
		for (JsonElement e : items) {
			array.add(e);
		}
		JsonObject o = new JsonObject();
		o.add("results", array);
		return o;
	}

	/** A copy of the named members that are present in from. */
	public static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String key : keys) {
			if (from.has(key)) {
				o.add(key, from.get(key).deepCopy());
			}
		}
		return o;
	}

	/** True when the array holds the text value. */
	public static boolean contains(JsonArray array, String value) {
		if (array != null) {
			for (JsonElement e : array) {
				if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
