/*
 * Stand-in for the shop's backend: a refusal, answered as {"code":..,"error":..[,"extra":..]}
 * with its HTTP status (400 for business rules, 403 without a session, 404 for unknown things).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApiError extends RuntimeException {
	final int status;
	final String code;
	private JsonElement extra;

	public ApiError(int status, String code, String error) {
		super(error);
		this.status = status;
		this.code = code;
	}

	/** A business-rule refusal: HTTP 400 with the app's code. */
	public static ApiError refuse(String code, String error) {
		return new ApiError(400, code, error);
	}

	public static ApiError notFound(String error) {
		return new ApiError(404, "404", error);
	}

	/** Adds the "extra" member (order errors read it). */
	public ApiError extra(JsonElement extra) {
		this.extra = extra;
		return this;
	}

	JsonObject toJson() {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("error", getMessage());
		if (extra != null) {
			o.add("extra", extra);
		}
		return o;
	}
}
