/*
 * Stand-in for the shop's backend: one request as a route sees it (path and query parameters,
 * JSON body, the session's user).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public final ShopServer server;
	public final Store store;
	public final String method;
	private final HttpExchange exchange;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> query = new HashMap<String, String>();
	private final byte[] body;
	private JsonObject json;

	Request(ShopServer server, Store store, HttpExchange exchange, String[] template, String[] segments, byte[] body) {
		this.server = server;
		this.store = store;
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		this.body = body;
		for (int i = 0; i < template.length; i++) {
			if (template[i].startsWith("{")) {
				params.put(template[i].substring(1, template[i].length() - 1), segments[i]);
			}
		}
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** A {name} segment of the route's path template. */
	public String param(String name) {
		return params.get(name);
	}

	/** A query value as sent (may be "" or the text "null"), or null when absent. */
	public String query(String name) {
		return query.get(name);
	}

	/** A whole-number query value, or def when absent or not a number. */
	public int queryInt(String name, int def) {
		try {
			return Integer.parseInt(query.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public byte[] bytes() {
		return body;
	}

	/** The body as a JSON object; an empty object when the body is empty, "null" or no object. */
	public JsonObject body() {
		if (json == null) {
			json = new JsonObject();
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (!text.isEmpty()) {
				try {
					JsonElement e = JsonParser.parseString(text);
					if (e.isJsonObject()) {
						json = e.getAsJsonObject();
					}
				} catch (RuntimeException e) {
					throw ApiError.refuse("400", "请求格式错误");
				}
			}
		}
		return json;
	}

	/** A body field as text (numbers too), or null when absent or JSON null. */
	public String field(String name) {
		return Json.str(body(), name);
	}

	/** The session token the request carries, or null. */
	public String token() {
		return header(ShopServer.TOKEN_HEADER);
	}

	/** The session's user, or null when the request carries no valid token. */
	public JsonObject user() {
		String token = token();
		String userId = token == null ? null : store.sessions.get(token);
		return userId == null ? null : store.get("users", userId);
	}

	/** The session's user; refuses with 403 when there is none. */
	public JsonObject requireUser() {
		JsonObject user = user();
		if (user == null) {
			throw new ApiError(403, "403", "请先登录");
		}
		return user;
	}
}
