/*
 * Stand-in for the shop's backend: its state in memory. Each top-level array of seed.json is a
 * table of JsonObjects keyed by "id" (or "code"), each top-level object a single record, "files"
 * the seeded images (base64). "{origin}" in the seed becomes the server's origin.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Store {
	public final String origin;
	/** Session token -> user id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** Phone number -> the last SMS code sent to it. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** File name under /files/ -> its bytes. */
	final Map<String, ShopServer.Bytes> files = new HashMap<String, ShopServer.Bytes>();
	private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<String, LinkedHashMap<String, JsonObject>>();
	private final Map<String, JsonObject> singles = new HashMap<String, JsonObject>();
	private final Random random = new Random();
	private long lastId;

	Store(String origin) {
		this.origin = origin;
		reset();
	}

	/** Drops everything and loads the seed again. */
	void reset() {
		tables.clear();
		singles.clear();
		sessions.clear();
		smsCodes.clear();
		files.clear();
		lastId = 10000;
		JsonObject seed = JsonParser.parseString(readSeed().replace("{origin}", origin)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().equals("files")) {
				for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
					files.put(f.getKey(), new ShopServer.Bytes(Base64.getDecoder().decode(f.getValue().getAsString()), typeOf(f.getKey())));
				}
			} else if (e.getValue().isJsonArray()) {
				LinkedHashMap<String, JsonObject> table = table(e.getKey());
				for (JsonElement item : e.getValue().getAsJsonArray()) {
					JsonObject o = item.getAsJsonObject();
					String id = o.has("id") ? Json.str(o, "id") : Json.str(o, "code");
					table.put(id, o);
					if (o.has("id") && id.matches("\\d{1,15}")) {
						lastId = Math.max(lastId, Long.parseLong(id));
					}
				}
			} else if (e.getValue().isJsonObject()) {
				singles.put(e.getKey(), e.getValue().getAsJsonObject());
			}
		}
	}

	private static String readSeed() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/backend/seed.json is not on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A table (created empty when the seed has none), in seed and insertion order. */
	public LinkedHashMap<String, JsonObject> table(String name) {
		LinkedHashMap<String, JsonObject> table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, JsonObject>();
			tables.put(name, table);
		}
		return table;
	}

	/** A record by id, or null. */
	public JsonObject get(String table, String id) {
		return id == null ? null : table(table).get(id);
	}

	/** A record by id; refuses with 404 when there is none. */
	public JsonObject need(String table, String id) {
		JsonObject o = get(table, id);
		if (o == null) {
			throw ApiError.notFound(table + " " + id + " not found");
		}
		return o;
	}

	/** Adds a record, giving it a new id when it has none. */
	public JsonObject insert(String table, JsonObject o) {
		if (!o.has("id")) {
			o.addProperty("id", newId());
		}
		table(table).put(Json.str(o, "id"), o);
		return o;
	}

	/** A single record of the seed (an object at its top level), created empty if absent. */
	public JsonObject single(String name) {
		JsonObject o = singles.get(name);
		if (o == null) {
			o = new JsonObject();
			singles.put(name, o);
		}
		return o;
	}

	/** A new id, above every numeric id of the seed. */
	public String newId() {
		return String.valueOf(++lastId);
	}

	public long now() {
		return System.currentTimeMillis();
	}

	/** Opens a session for the user and returns its token. */
	public String login(String userId) {
		String token = secret();
		sessions.put(token, userId);
		return token;
	}

	/** A random hex text (tokens, chat passwords). */
	public String secret() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	/** Sends (records and prints) a new 6-digit code to the phone. */
	public String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return code;
	}

	public boolean checkSmsCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** Keeps a file (type null: by the name's extension) and returns the URL that serves it. */
	public String putFile(byte[] data, String fileName, String type) {
		String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : "";
		String stored = newId() + ext.toLowerCase();
		files.put(stored, new ShopServer.Bytes(data, type != null ? type : typeOf(stored)));
		return origin + "/files/" + stored;
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".webp")) {
			return "image/webp";
		}
		return "application/octet-stream";
	}
}
