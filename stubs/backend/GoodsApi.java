/*
 * Stand-in for the shop's backend: goods detail and shop home (products/{id}, shops/{id}/detail
 * with the shop's newest posts and events, counting its visitors) and following goods and shops
 * (their unfollow is in MeApi, the cart in CartApi).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsApi {
	static void register(ShopServer server) {
		server.route("GET /1.1/products/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject p = r.store.need("products", r.param("id"));
				JsonObject shop = r.store.need("shops", Json.str(p, "shopId"));
				JsonObject s0 = series(p).get(0).getAsJsonObject();
				JsonObject o = Json.pick(p, "id", "name", "desc", "images", "place", "feature", "status", "totalSale",
						"monthCount", "productUrl", "productPresentUrl", "series");
				// the app needs the key: null is sent as {}, which it shows alike
				o.add("parameters", p.get("parameters").isJsonObject() ? p.get("parameters").deepCopy() : new JsonObject());
				o.addProperty("price", Json.str(s0, "price"));
				o.addProperty("original", Json.str(s0, "original"));
				o.add("shop", Json.pick(shop, "id", "name", "logo", "green", "harmless", "organic", "geoind"));
				o.addProperty("hxid", Json.str(r.store.need("users", Json.str(shop, "ownerId")), "hxid"));
				o.addProperty("isAttention", follows(r.user(), "favProducts", Json.str(p, "id")) ? "1" : "0");
				o.addProperty("sysTime", r.store.now());
				return o;
			}
		});

		server.route("GET /1.1/shops/{id}/detail", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = r.store.need("shops", r.param("id"));
				String id = Json.str(shop, "id");
				JsonObject user = r.user();
				// a signed-in visitor other than the owner counts once (the seller centre's 访客)
				if (user != null && !Json.str(user, "id").equals(Json.str(shop, "ownerId"))) {
					if (!shop.has("visitedBy")) {
						shop.add("visitedBy", new JsonArray());
					}
					if (!Json.contains(shop.getAsJsonArray("visitedBy"), Json.str(user, "id"))) {
						shop.getAsJsonArray("visitedBy").add(Json.str(user, "id"));
					}
				}
				JsonObject o = Json.pick(shop, "id", "name", "logo", "desc", "album", "shopUrl", "shopPresentUrl",
						"organic", "green", "harmless", "geoind");
				o.addProperty("hxid", Json.str(r.store.need("users", Json.str(shop, "ownerId")), "hxid"));
				o.addProperty("fans", String.valueOf(fans(r.store, id)));
				o.addProperty("isCollect", follows(r.user(), "favShops", id) ? "1" : "0");
				JsonArray products = new JsonArray();
				for (JsonObject p : r.store.table("products").values()) {
					if (id.equals(Json.str(p, "shopId")) && "0".equals(Json.str(p, "status"))) {
						JsonObject s0 = series(p).get(0).getAsJsonObject();
						JsonObject row = Json.pick(p, "id", "name", "totalSale");
						row.addProperty("image", image(p));
						row.addProperty("price", Json.str(s0, "price"));
						row.addProperty("seriesId", Json.str(s0, "id"));
						row.addProperty("stock", Integer.parseInt(Json.str(s0, "stock")));
						products.add(row);
					}
				}
				o.add("products", products);
				o.add("activities", activities(r, id));
				// the shop's events, newest first (Event: id, image, url, title)
				JsonArray events = new JsonArray();
				for (JsonObject e : PostApi.byLong(r.store.table("events").values(), "dateCreated")) {
					if (id.equals(Json.str(e, "shopId"))) {
						events.add(Json.pick(e, "id", "image", "url", "title"));
					}
				}
				o.add("events", events);
				return o;
			}
		});

		followRoutes(server, "products", "favProducts");
		followRoutes(server, "shops", "favShops");
	}

	/** PUT /1.1/{table}/{id}/collect: the id joins the user's list. */
	private static void followRoutes(ShopServer server, final String table, final String list) {
		server.route("PUT /1.1/" + table + "/{id}/collect", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject o = r.store.need(table, r.param("id"));
				String shopId = table.equals("shops") ? Json.str(o, "id") : Json.str(o, "shopId");
				if (Json.str(user, "id").equals(Json.str(r.store.need("shops", shopId), "ownerId"))) {
					throw ApiError.refuse("4200", "不能关注自己的店铺或商品");
				}
				if (!follows(user, list, Json.str(o, "id"))) {
					user.getAsJsonArray(list).add(Json.str(o, "id"));
				}
				return new JsonObject();
			}
		});
	}

	static String image(JsonObject product) {
		return product.getAsJsonArray("images").get(0).getAsString();
	}

	static JsonArray series(JsonObject product) {
		return product.getAsJsonArray("series");
	}

	/** Whether the user (null: a guest) has the id in the named follow list. */
	static boolean follows(JsonObject user, String list, String id) {
		return user != null && Json.contains(user.getAsJsonArray(list), id);
	}

	static int fans(Store store, String shopId) {
		int n = 0;
		for (JsonObject u : store.table("users").values()) {
			n += follows(u, "favShops", shopId) ? 1 : 0;
		}
		return n;
	}

	/** The shop's three newest posts (ShopInfoActive); the screen asks for later ones at offset 3. */
	private static JsonArray activities(Request r, String shopId) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : r.store.table("activities").values()) {
			if (shopId.equals(Json.str(a, "shopId"))) {
				all.add(0, a);
			}
		}
		JsonArray page = new JsonArray();
		for (int i = 0; i < Math.min(all.size(), 3); i++) {
			JsonObject a = all.get(i);
			String id = Json.str(a, "id");
			JsonObject row = Json.pick(a, "id", "title", "note", "image", "location", "dateCreated");
			row.addProperty("praiseCount", String.valueOf(a.getAsJsonArray("praisedBy").size()));
			int comments = 0;
			for (JsonObject c : r.store.table("comments").values()) {
				comments += "activity".equals(Json.str(c, "targetType")) && id.equals(Json.str(c, "targetId")) ? 1 : 0;
			}
			row.addProperty("cmtCount", String.valueOf(comments));
			JsonObject user = r.user();
			row.addProperty("isPraised", user != null && Json.contains(a.getAsJsonArray("praisedBy"), Json.str(user, "id")) ? "1" : "0");
			page.add(row);
		}
		return page;
	}
}
