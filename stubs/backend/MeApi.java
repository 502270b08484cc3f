/*
 * Stand-in for the shop's backend: the Me tab's data (shipping addresses with one default,
 * followed goods, shops and events, event enrolments, coupons, the gift card), the owner
 * closing and reopening a shop, and the newest version of the app that settings checks for.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MeApi {
	private static final String[] ADDRESS = { "name", "contact", "province", "city", "area", "place", "cityCode" };

	static void register(ShopServer server) {
		server.route("GET /1.1/my/addresses", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.results(addresses(r.store, r.requireUser()));
			}
		});

		// the user's first address is the default whatever isActive says
		server.route("POST /1.1/my/addresses", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject a = new JsonObject();
				a.addProperty("userId", Json.str(user, "id"));
				a.addProperty("isActive", "0");
				edit(r, a, true);
				r.store.insert("addresses", a);
				if ("1".equals(r.field("isActive")) || addresses(r.store, user).size() == 1) {
					makeDefault(r.store, user, a);
				}
				return view(a);
			}
		});

		// members left out keep their value; isActive 1 makes it the default
		server.route("PUT /1.1/my/addresses/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject a = mine(r, "addresses");
				edit(r, a, false);
				if ("1".equals(r.field("isActive"))) {
					makeDefault(r.store, user, a);
				}
				return view(a);
			}
		});

		server.route("PUT /1.1/my/addresses/{id}/active", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				makeDefault(r.store, user, mine(r, "addresses"));
				return new JsonObject();
			}
		});

		// deleting the default makes the first address left the default
		server.route("DELETE /1.1/my/addresses/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject a = mine(r, "addresses");
				r.store.table("addresses").remove(Json.str(a, "id"));
				List<JsonObject> left = addresses(r.store, user);
				if ("1".equals(Json.str(a, "isActive")) && !left.isEmpty()) {
					makeDefault(r.store, user, r.store.get("addresses", Json.str(left.get(0), "id")));
				}
				return new JsonObject();
			}
		});

		// each with its cheapest series' price
		server.route("GET /1.1/my/favProducts", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject p : followed(r, "favProducts", "products")) {
					JsonObject o = Json.pick(p, "id", "name");
					JsonArray images = p.getAsJsonArray("images");
					o.add("image", images == null || images.size() == 0 ? null : images.get(0));
					JsonObject series = null;
					for (JsonElement e : p.getAsJsonArray("series")) {
						if (series == null || Double.parseDouble(Json.str(e.getAsJsonObject(), "price")) < Double.parseDouble(Json.str(series, "price"))) {
							series = e.getAsJsonObject();
						}
					}
					o.add("price", series.get("price"));
					o.add("original", series.get("original"));
					list.add(o);
				}
				return Json.results(list);
			}
		});

		server.route("GET /1.1/my/favShops", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject s : followed(r, "favShops", "shops")) {
					JsonObject o = Json.pick(s, "name", "logo");
					o.add("shopId", s.get("id"));
					JsonObject a = s.getAsJsonObject("address");
					o.addProperty("address", Json.str(a, "province") + Json.str(a, "city") + Json.str(a, "area") + Json.str(a, "place"));
					list.add(o);
				}
				return Json.results(list);
			}
		});

		server.route("GET /1.1/my/favEvents", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject e : followed(r, "favEvents", "events")) {
					list.add(Json.pick(e, "id", "title", "image", "address", "url", "type"));
				}
				return Json.results(list);
			}
		});

		unfollow(server, "products", "favProducts");
		unfollow(server, "shops", "favShops");

		server.route("GET /1.1/my/offline", new ShopServer.Route() {
			public Object handle(Request r) {
				String userId = Json.str(r.requireUser(), "id");
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject e : r.store.table("enrolments").values()) {
					if (userId.equals(Json.str(e, "userId"))) {
						list.add(Json.pick(e, "ticketTitle", "serial", "address", "startDate", "endDate"));
					}
				}
				return Json.results(list);
			}
		});

		server.route("GET /1.1/mycoupon/list", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.results(coupons(r, -1));
			}
		});

		server.route("DELETE /1.1/coupon/record/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.table("coupons").remove(Json.str(mine(r, "coupons"), "id"));
				return new JsonObject();
			}
		});

		server.route("GET /1.1/app/version", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.pick(r.store.single("app"), "versionCode", "versionName", "url");
			}
		});

		server.route("GET /1.1/shops/{id}/status", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.pick(r.store.need("shops", r.param("id")), "status");
			}
		});

		// a closed shop has status 4; reopening gives back the status it had
		server.route("PUT /1.1/shops/{id}/close", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r);
				if (!"4".equals(Json.str(shop, "status"))) {
					shop.add("statusBeforeClose", shop.get("status"));
					shop.addProperty("status", "4");
				}
				return new JsonObject();
			}
		});

		server.route("PUT /1.1/shops/{id}/reopen", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r);
				if (!"4".equals(Json.str(shop, "status"))) {
					throw ApiError.refuse("4300", "店铺没有停业");
				}
				shop.add("status", shop.remove("statusBeforeClose"));
				return new JsonObject();
			}
		});
	}

	/** The user's addresses, in the order they were added. */
	static List<JsonObject> addresses(Store store, JsonObject user) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : store.table("addresses").values()) {
			if (Json.str(user, "id").equals(Json.str(a, "userId"))) {
				list.add(view(a));
			}
		}
		return list;
	}

	static JsonObject view(JsonObject a) {
		return Json.pick(a, "id", "name", "contact", "province", "city", "area", "place", "cityCode", "isActive");
	}

	/** Takes the body's address members; a new address needs all but the area. */
	static void edit(Request r, JsonObject a, boolean create) {
		for (String key : ADDRESS) {
			String value = r.field(key);
			if (value != null) {
				a.addProperty(key, value.trim());
			}
			if ((create || value != null) && !key.equals("area") && (value == null || value.trim().isEmpty())) {
				throw ApiError.refuse(AccountApi.MISSING, "请填写完整的收货地址");
			}
		}
	}

	static void makeDefault(Store store, JsonObject user, JsonObject address) {
		for (JsonObject a : store.table("addresses").values()) {
			if (Json.str(user, "id").equals(Json.str(a, "userId"))) {
				a.addProperty("isActive", a == address ? "1" : "0");
			}
		}
	}

	/** The record {id} of the path in table, when it is the session user's; 404 otherwise. */
	static JsonObject mine(Request r, String table) {
		JsonObject o = r.store.need(table, r.param("id"));
		if (!Json.str(r.requireUser(), "id").equals(Json.str(o, "userId"))) {
			throw ApiError.notFound(table + " " + r.param("id") + " not found");
		}
		return o;
	}

	/** The records of table whose ids the user's list holds, in the list's order. */
	static List<JsonObject> followed(Request r, String list, String table) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement id : r.requireUser().getAsJsonArray(list)) {
			JsonObject o = r.store.get(table, id.getAsString());
			if (o != null) {
				found.add(o);
			}
		}
		return found;
	}

	/** PUT /1.1/{table}/{id}/uncollect takes the id off the user's list. */
	static void unfollow(ShopServer server, final String table, final String list) {
		server.route("PUT /1.1/" + table + "/{id}/uncollect", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.need(table, r.param("id"));
				JsonArray ids = r.requireUser().getAsJsonArray(list);
				for (int i = ids.size() - 1; i >= 0; i--) {
					if (ids.get(i).getAsString().equals(r.param("id"))) {
						ids.remove(i);
					}
				}
				return new JsonObject();
			}
		});
	}

	/**
	 * The user's coupons (Coupon.ResultsEntity; usedTime only once used); with total >= 0 only
	 * the unused ones valid now whose minimum amount total reaches.
	 */
	static List<JsonObject> coupons(Request r, double total) {
		long now = r.store.now();
		String userId = Json.str(r.requireUser(), "id");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : r.store.table("coupons").values()) {
			if (!userId.equals(Json.str(c, "userId"))) {
				continue;
			}
			boolean used = !"".equals(Json.str(c, "usedTime"));
			if (total >= 0 && (used || c.get("beginTime").getAsLong() > now || c.get("endTime").getAsLong() < now
					|| Double.parseDouble(Json.str(c, "minAmount")) > total)) {
				continue;
			}
			JsonObject o = Json.pick(c, "id", "title", "value", "remark", "beginTime", "endTime");
			if (used) {
				o.add("usedTime", c.get("usedTime"));
			}
			o.addProperty("sysTime", now);
			list.add(o);
		}
		return list;
	}

	/** The shop {id} of the path, when the session user owns it. */
	static JsonObject ownShop(Request r) {
		JsonObject shop = r.store.need("shops", r.param("id"));
		if (!Json.str(r.requireUser(), "id").equals(Json.str(shop, "ownerId"))) {
			throw ApiError.refuse("4301", "这不是您的店铺");
		}
		return shop;
	}
}
