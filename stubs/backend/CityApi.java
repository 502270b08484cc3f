/*
 * Stand-in for the shop's backend: the national area table the app copies into its local
 * database (/city/version, /city/all), from the seed's "areas" table and "city" record.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CityApi {
	static void register(ShopServer server) {
		server.route("GET /city/version", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject reply = new JsonObject();
				reply.addProperty("version", Json.str(r.store.single("city"), "version"));
				return reply;
			}
		});

		server.route("GET /city/all", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject area : r.store.table("areas").values()) {
					JsonObject row = new JsonObject();
					row.addProperty("areaId", Json.str(area, "code"));
					row.addProperty("pinyin", Json.str(area, "pinyin"));
					row.addProperty("py", Json.str(area, "py"));
					row.addProperty("areaName", Json.str(area, "name"));
					row.addProperty("level", Json.str(area, "level"));
					rows.add(row);
				}
				JsonObject reply = Json.results(rows);
				reply.addProperty("version", Json.str(r.store.single("city"), "version"));
				return reply;
			}
		});
	}
}
