/*
 * Stand-in for the shop's backend: the home page (/1.2/home), the category tree and the goods of a
 * category or sub-category, topics, the regional halls and the open cities, from the seed's
 * "home", "adverts", "categories", "products", "topics", "regionals" and "areas".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class HomeApi {
	/** The home grid's last entry: the app opens the whole category tree on this code. */
	static final String ALL_CATEGORIES = "9999";

	static void register(ShopServer server) {
		// splash, banners (adverts placed "home"), top categories plus "all", and the blocks
		server.route("GET /1.2/home", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject home = r.store.single("home");
				JsonObject reply = new JsonObject();
				reply.add("splash", home.get("splash"));
				JsonArray adverts = new JsonArray();
				for (JsonObject a : r.store.table("adverts").values()) {
					if ("home".equals(Json.str(a, "place"))) {
						adverts.add(Json.pick(a, "image", "url"));
					}
				}
				reply.add("adverts", adverts);
				JsonArray categories = new JsonArray();
				for (JsonObject c : r.store.table("categories").values()) {
					if (c.get("top").getAsBoolean()) {
						categories.add(Json.pick(c, "code", "name", "icon"));
					}
				}
				JsonObject all = new JsonObject();
				all.addProperty("code", ALL_CATEGORIES);
				all.addProperty("name", "全部分类");
				all.addProperty("icon", r.store.origin + "/files/grey.png");
				categories.add(all);
				reply.add("categories", categories);
				reply.add("views", home.has("views") ? home.get("views") : new JsonArray());
				return reply;
			}
		});

		server.route("GET /1.1/categories/tree", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject c : r.store.table("categories").values()) {
					list.add(Json.pick(c, "code", "name", "icon", "sub"));
				}
				return Json.results(list);
			}
		});

		server.route("GET /1.1/productsByCategory", new ShopServer.Route() {
			public Object handle(Request r) {
				return goods(r, "category", r.query("category"));
			}
		});

		// a sub-category code (or a shop's tag id)
		server.route("GET /1.1/productsByTag", new ShopServer.Route() {
			public Object handle(Request r) {
				return goods(r, "tagId", r.query("tagid"));
			}
		});

		// a topic: cover, body pages, its product and its shop
		server.route("GET /1.1/topics/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject t = r.store.need("topics", r.param("id"));
				JsonObject reply = Json.pick(t, "url", "cover", "body");
				JsonObject p = r.store.need("products", Json.str(t, "productId"));
				JsonObject product = Json.pick(p, "id", "name");
				product.addProperty("image", image(p));
				product.addProperty("price", price(p));
				reply.add("product", product);
				JsonObject s = r.store.need("shops", Json.str(t, "shopId"));
				JsonObject shop = Json.pick(s, "id", "name", "logo");
				shop.addProperty("image", s.getAsJsonArray("album").get(0).getAsString());
				shop.addProperty("description", Json.str(s, "desc"));
				reply.add("shop", shop);
				return reply;
			}
		});

		server.route("GET /1.2/regional/show", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject g : r.store.table("regionals").values()) {
					JsonObject row = Json.pick(g, "image", "cardImage");
					row.addProperty("id", Json.str(g, "code"));
					list.add(row);
				}
				return Json.results(page(list, r));
			}
		});

		// a hall: its texts and share card, and its goods as images linking to the goods pages
		server.route("GET /1.2/regional/{code}/detail", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject g = r.store.need("regionals", r.param("code"));
				JsonObject share = g.getAsJsonObject("share");
				JsonObject regional = Json.pick(g, "title", "desc", "topImage");
				regional.addProperty("shareTitle", Json.str(share, "title"));
				regional.addProperty("shareDetail", Json.str(share, "detail"));
				regional.addProperty("shareIcon", Json.str(share, "icon"));
				regional.addProperty("shareUrl", Json.str(share, "url"));
				JsonArray products = new JsonArray();
				for (JsonElement e : g.getAsJsonArray("products")) {
					JsonObject p = r.store.get("products", Json.str(e.getAsJsonObject(), "productId"));
					if (p != null) {
						JsonObject row = Json.pick(e.getAsJsonObject(), "width", "height");
						row.addProperty("productImage", image(p));
						row.addProperty("productUrl", Json.str(p, "productUrl") + "?v=1.2");
						products.add(row);
					}
				}
				JsonObject reply = new JsonObject();
				reply.add("regional", regional);
				reply.add("product", products);
				return reply;
			}
		});

		// the cities where the shop is open, the hot ones first
		server.route("GET /1.1/areas/active", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> hot = new ArrayList<JsonObject>();
				List<JsonObject> other = new ArrayList<JsonObject>();
				for (JsonObject a : r.store.table("areas").values()) {
					if (a.has("active") && a.get("active").getAsBoolean()) {
						(a.has("hot") && a.get("hot").getAsBoolean() ? hot : other)
								.add(Json.pick(a, "code", "name", "pinyin", "py", "level", "topFont"));
					}
				}
				hot.addAll(other);
				return Json.results(hot);
			}
		});
	}

	/**
	 * One page (query offset, max) of the goods on shelf whose field equals value, without the
	 * caller's own shop's goods.
	 */
	static JsonObject goods(Request r, String field, String value) {
		JsonObject user = r.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : r.store.table("products").values()) {
			JsonObject shop = r.store.get("shops", Json.str(p, "shopId"));
			boolean own = user != null && shop != null && Json.str(user, "id").equals(Json.str(shop, "ownerId"));
			if (value != null && value.equals(Json.str(p, field)) && "0".equals(Json.str(p, "status")) && !own) {
				JsonObject row = Json.pick(p, "id", "name", "place", "totalSale");
				row.addProperty("image", image(p));
				row.addProperty("price", price(p));
				list.add(row);
			}
		}
		return Json.results(page(list, r));
	}

	static <T> List<T> page(List<T> list, Request r) {
		int offset = Math.max(0, r.queryInt("offset", 0));
		int max = Math.max(0, r.queryInt("max", 15));
		return list.subList(Math.min(offset, list.size()), Math.min(offset + max, list.size()));
	}

	static String image(JsonObject p) {
		JsonArray images = p.getAsJsonArray("images");
		return images == null || images.size() == 0 ? "" : images.get(0).getAsString();
	}

	/** The lowest price of the product's series. */
	static String price(JsonObject p) {
		BigDecimal min = null;
		for (JsonElement s : p.getAsJsonArray("series")) {
			BigDecimal v = new BigDecimal(Json.str(s.getAsJsonObject(), "price"));
			min = min == null || v.compareTo(min) < 0 ? v : min;
		}
		return min == null ? "" : min.toPlainString();
	}
}
