/*
 * Stand-in for the shop's backend: the seller's side (the own shop and its settings, fans and
 * certification, the own goods: lists, edit, create, update, shelf, delete; product categories and
 * tags for the editor) and the merchant application.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SellerApi {
	static final String NOT_OWNER = "4301";
	static final String BAD_PRODUCT = "4302";
	static final String[] CERTIFICATES = { "auth", "green", "organic", "harmless", "geoind" };

	static void register(ShopServer server) {
		server.route("GET /1.1/shops/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				return shopView(r.store, r.store.need("shops", r.param("id")));
			}
		});

		// the settings form: the members it sends replace the stored ones
		server.route("PUT /1.1/shops/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r, r.param("id"));
				JsonObject b = r.body();
				AccountApi.required(r, "name");
				if (r.field("images") != null) {
					shop.addProperty("logo", r.field("images"));
				}
				for (String key : new String[] { "album", "category", "categoryName", "name", "contacts", "cityCode",
						"address", "location", "addrFlag" }) {
					// an absent or empty member (no location fix: {}) keeps the stored one
					if (b.has(key) && !b.get(key).isJsonNull() && !b.get(key).toString().equals("{}")) {
						shop.add(key, b.get(key).deepCopy());
					}
				}
				if (b.has("description")) {
					shop.addProperty("desc", r.field("description"));
				}
				return Json.pick(shop, "id", "shopUrl");
			}
		});

		server.route("GET /1.1/shops/{id}/fans", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> fans = new ArrayList<JsonObject>();
				for (JsonObject user : fansOf(r.store, r.store.need("shops", r.param("id")))) {
					fans.add(Json.pick(user, "id", "nickname", "head", "dateCreated"));
				}
				return Json.results(page(r, fans));
			}
		});

		server.route("GET /1.1/shops/{id}/apply", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r, r.param("id"));
				JsonObject certification = shop.has("certification") ? shop.getAsJsonObject("certification") : new JsonObject();
				JsonObject o = new JsonObject();
				for (String key : CERTIFICATES) {
					JsonObject item = certification.has(key) ? certification.getAsJsonObject(key).deepCopy() : new JsonObject();
					if (!item.has("status")) {
						item.addProperty("status", "0");
						item.add("images", new JsonArray());
					}
					o.add(key, item);
				}
				JsonObject a = shop.getAsJsonObject("address");
				o.addProperty("address", Json.str(a, "province") + Json.str(a, "city") + Json.str(a, "area") + Json.str(a, "place"));
				return o;
			}
		});

		// the licence (name + images) is required; each certificate sent goes under review
		server.route("POST /1.1/shops/{id}/apply", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r, r.param("id"));
				String name = AccountApi.required(r, "name");
				JsonObject b = r.body();
				if (!b.has("images") || !b.get("images").isJsonArray() || b.getAsJsonArray("images").size() == 0) {
					throw ApiError.refuse(AccountApi.MISSING, "请上传营业执照");
				}
				if (!shop.has("certification")) {
					shop.add("certification", new JsonObject());
				}
				JsonObject certification = shop.getAsJsonObject("certification");
				for (String key : CERTIFICATES) {
					String from = key.equals("auth") ? "images" : key;
					if (b.has(from) && b.get(from).isJsonArray()) {
						JsonObject item = new JsonObject();
						item.addProperty("applicantName", name);
						item.add("images", b.get(from).deepCopy());
						item.addProperty("status", "1");
						item.addProperty("auditNote", "");
						certification.add(key, item);
						if (!key.equals("auth")) {
							shop.addProperty(key, "1");
						}
					}
				}
				shop.addProperty("status", "1");
				return new JsonObject();
			}
		});

		server.route("GET /1.1/products/onshelf", new ShopServer.Route() {
			public Object handle(Request r) {
				return shelf(r, "0");
			}
		});

		server.route("GET /1.1/products/offshelf", new ShopServer.Route() {
			public Object handle(Request r) {
				return shelf(r, "1");
			}
		});

		server.route("GET /1.1/products/{id}/edit", new ShopServer.Route() {
			public Object handle(Request r) {
				return productView(ownProduct(r, r.param("id")));
			}
		});

		// a repeated token answers the product it created
		server.route("POST /1.1/shops/{id}/products", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = ownShop(r, r.param("id"));
				String token = r.query("token");
				JsonObject sent = token == null ? null : r.store.get("productTokens", token);
				if (sent != null) {
					return Json.pick(r.store.need("products", Json.str(sent, "productId")), "id", "productUrl");
				}
				JsonObject p = new JsonObject();
				String id = r.store.newId();
				p.addProperty("id", id);
				p.addProperty("shopId", Json.str(shop, "id"));
				p.addProperty("status", "0");
				p.addProperty("totalSale", "0");
				p.addProperty("monthCount", "0");
				p.addProperty("productUrl", "http://m.toomao.com/shop/goods/" + id);
				p.addProperty("productPresentUrl", "");
				p.addProperty("dateCreated", r.store.now());
				p.add("series", new JsonArray());
				p.add("parameters", JsonNull.INSTANCE);
				write(r, shop, p);
				r.store.insert("products", p);
				if (token != null) {
					JsonObject t = new JsonObject();
					t.addProperty("id", token);
					t.addProperty("productId", id);
					r.store.insert("productTokens", t);
				}
				return Json.pick(p, "id", "productUrl");
			}
		});

		server.route("PUT /1.1/products/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject p = ownProduct(r, r.param("id"));
				write(r, r.store.need("shops", Json.str(p, "shopId")), p);
				return Json.pick(p, "id", "productUrl");
			}
		});

		server.route("PUT /1.1/products/{id}/onshelf", new ShopServer.Route() {
			public Object handle(Request r) {
				ownProduct(r, r.param("id")).addProperty("status", "0");
				return new JsonObject();
			}
		});

		server.route("PUT /1.1/products/{id}/offshelf", new ShopServer.Route() {
			public Object handle(Request r) {
				ownProduct(r, r.param("id")).addProperty("status", "1");
				return new JsonObject();
			}
		});

		server.route("DELETE /1.1/products/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.table("products").remove(Json.str(ownProduct(r, r.param("id")), "id"));
				return new JsonObject();
			}
		});

		// shop categories (the shop keeps the name)
		server.route("GET /1.1/categories", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject c : r.store.table("categories").values()) {
					list.add(Json.pick(c, "code", "name"));
				}
				return Json.results(list);
			}
		});

		// the sub-categories of the shop's category (by name or code) and the shop's own tags
		server.route("GET /1.1/categories/select", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject top = topCategory(r.store, r.query("category"));
				JsonArray sysTags = new JsonArray();
				if (top != null) {
					for (JsonElement e : top.getAsJsonArray("sub")) {
						sysTags.add(tag(Json.str(e.getAsJsonObject(), "code"), Json.str(e.getAsJsonObject(), "name"), Json.str(top, "code")));
					}
				}
				JsonArray userTags = new JsonArray();
				JsonObject shop = shopOf(r.store, Json.str(user, "id"));
				for (JsonObject t : r.store.table("tags").values()) {
					if (shop != null && Json.str(shop, "id").equals(Json.str(t, "shopId"))) {
						userTags.add(tag(Json.str(t, "id"), Json.str(t, "name"), Json.str(t, "category")));
					}
				}
				JsonObject o = new JsonObject();
				o.add("sysTags", sysTags);
				o.add("userTags", userTags);
				return o;
			}
		});

		server.route("POST /1.1/requestMerchantSmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.sendSmsCode(AccountApi.required(r, "mobilePhoneNumber"));
				return new JsonObject();
			}
		});

		// a merchant-recruitment lead; the SMS code proves the phone
		server.route("POST /1.1/merchants", new ShopServer.Route() {
			public Object handle(Request r) {
				for (String key : new String[] { "companyName", "specialtyName", "specialtyOrigin", "contacter" }) {
					AccountApi.required(r, key);
				}
				String phone = AccountApi.required(r, "mobile");
				AccountApi.useSmsCode(r, phone);
				JsonObject lead = Json.pick(r.body(), "companyName", "specialtyName", "specialtyOrigin", "contacter", "mobile", "email");
				lead.addProperty("dateCreated", r.store.now());
				return Json.pick(r.store.insert("merchants", lead), "id");
			}
		});
	}

	/** The shop the user owns, or null. */
	static JsonObject shopOf(Store store, String userId) {
		for (JsonObject s : store.table("shops").values()) {
			if (userId.equals(Json.str(s, "ownerId"))) {
				return s;
			}
		}
		return null;
	}

	/** The shop, when the session's user owns it; 403 otherwise. */
	static JsonObject ownShop(Request r, String shopId) {
		JsonObject shop = r.store.need("shops", shopId);
		if (!Json.str(r.requireUser(), "id").equals(Json.str(shop, "ownerId"))) {
			throw new ApiError(403, NOT_OWNER, "不是您的店铺");
		}
		return shop;
	}

	static JsonObject ownProduct(Request r, String productId) {
		JsonObject p = r.store.need("products", productId);
		ownShop(r, Json.str(p, "shopId"));
		return p;
	}

	/** The users following the shop. */
	static List<JsonObject> fansOf(Store store, JsonObject shop) {
		List<JsonObject> fans = new ArrayList<JsonObject>();
		for (JsonObject user : store.table("users").values()) {
			if (Json.contains(user.getAsJsonArray("favShops"), Json.str(shop, "id"))) {
				fans.add(user);
			}
		}
		return fans;
	}

	/**
	 * MyShopInfo: the shop with its statistic (fans counted from the follows, visitors on top of the
	 * seeded figure).
	 */
	static JsonObject shopView(Store store, JsonObject shop) {
		JsonObject o = Json.pick(shop, "id", "logo", "album", "category", "categoryName", "name", "contacts", "cityCode",
				"address", "shopUrl", "desc", "balance", "organic", "green", "harmless", "geoind", "status");
		JsonObject statistic = shop.getAsJsonObject("statistic").deepCopy();
		statistic.addProperty("fans", String.valueOf(fansOf(store, shop).size()));
		int visitors = shop.has("visitedBy") ? shop.getAsJsonArray("visitedBy").size() : 0;
		statistic.addProperty("visitors", String.valueOf(Integer.parseInt(Json.str(statistic, "visitors")) + visitors));
		o.add("statistic", statistic);
		return o;
	}

	/** ShopBaobei: the product with its cover image and first price. */
	static JsonObject productView(JsonObject p) {
		JsonObject o = Json.pick(p, "id", "name", "desc", "images", "place", "tagId", "tagName", "feature", "parameters",
				"series", "productUrl", "status");
		JsonArray images = p.getAsJsonArray("images");
		o.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
		JsonArray series = p.getAsJsonArray("series");
		o.addProperty("price", series.size() > 0 ? Json.str(series.get(0).getAsJsonObject(), "price") : "");
		return o;
	}

	/** The session user's goods in the status ("0" on sale, "1" taken down), newest first. */
	static JsonObject shelf(Request r, String status) {
		JsonObject shop = shopOf(r.store, Json.str(r.requireUser(), "id"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : r.store.table("products").values()) {
			if (shop != null && Json.str(shop, "id").equals(Json.str(p, "shopId")) && status.equals(Json.str(p, "status"))) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("dateCreated").getAsLong(), a.get("dateCreated").getAsLong());
			}
		});
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject p : page(r, list)) {
			views.add(productView(p));
		}
		return Json.results(views);
	}

	static List<JsonObject> page(Request r, List<JsonObject> list) {
		int offset = Math.max(0, r.queryInt("offset", 0));
		int max = Math.max(0, r.queryInt("max", 20));
		return list.subList(Math.min(offset, list.size()), Math.min(offset + max, list.size()));
	}

	/**
	 * Writes the editor's body into the product: name, description, images, origin (cityCode,
	 * and place from the area names), tag (a typed name becomes a tag of the shop), series (ids kept
	 * by position), parameters, feature.
	 */
	static void write(Request r, JsonObject shop, JsonObject p) {
		JsonObject b = r.body();
		String name = AccountApi.required(r, "name");
		JsonArray series = b.has("series") && b.get("series").isJsonArray() ? b.getAsJsonArray("series") : new JsonArray();
		if (!b.has("images") || !b.get("images").isJsonArray() || b.getAsJsonArray("images").size() == 0 || series.size() == 0) {
			throw ApiError.refuse(BAD_PRODUCT, "商品图片和规格不能为空");
		}
		p.addProperty("name", name);
		p.addProperty("desc", r.field("description"));
		p.add("images", b.get("images").deepCopy());
		String cityCode = r.field("cityCode");
		if (cityCode != null) {
			p.addProperty("cityCode", cityCode);
			p.addProperty("place", place(r.store, cityCode));
		}
		String tagId = r.field("tagId");
		String tagName = r.field("tagName");
		JsonObject top = topCategory(r.store, Json.str(shop, "category"));
		if (tagId == null && tagName != null) {
			for (JsonObject t : r.store.table("tags").values()) {
				if (tagName.equals(Json.str(t, "name")) && Json.str(shop, "id").equals(Json.str(t, "shopId"))) {
					tagId = Json.str(t, "id");
				}
			}
			if (tagId == null) {
				JsonObject t = new JsonObject();
				t.addProperty("shopId", Json.str(shop, "id"));
				t.addProperty("name", tagName);
				t.addProperty("category", Json.str(shop, "category"));
				tagId = Json.str(r.store.insert("tags", t), "id");
			}
		}
		for (JsonObject c : r.store.table("categories").values()) {
			for (JsonElement sub : c.getAsJsonArray("sub")) {
				if (Json.str(sub.getAsJsonObject(), "code").equals(tagId)) {
					top = c;
				}
			}
		}
		if (tagId != null) {
			p.addProperty("tagId", tagId);
			p.addProperty("tagName", tagName);
		}
		if (top != null) {
			p.addProperty("category", Json.str(top, "code"));
		}
		JsonArray old = p.getAsJsonArray("series");
		JsonArray kept = new JsonArray();
		for (int i = 0; i < series.size(); i++) {
			JsonObject s = Json.pick(series.get(i).getAsJsonObject(), "name", "original", "price", "stock");
			s.addProperty("id", i < old.size() ? Json.str(old.get(i).getAsJsonObject(), "id") : r.store.newId());
			kept.add(s);
		}
		p.add("series", kept);
		if (b.has("parameters")) {
			p.add("parameters", b.get("parameters").deepCopy());
		}
		p.addProperty("feature", r.field("feature") == null ? "" : r.field("feature"));
		p.addProperty("lastUpdated", r.store.now());
	}

	/** The top category by name or code, or null. */
	static JsonObject topCategory(Store store, String nameOrCode) {
		for (JsonObject c : store.table("categories").values()) {
			if (Json.str(c, "name").equals(nameOrCode) || Json.str(c, "code").equals(nameOrCode)) {
				return c;
			}
		}
		return null;
	}

	/** "浙江省台州市临海市": the names of the area's province, city and itself. */
	static String place(Store store, String code) {
		StringBuilder s = new StringBuilder();
		if (code.length() == 6) {
			for (String c : new String[] { code.substring(0, 2) + "0000", code.substring(0, 4) + "00", code }) {
				JsonObject a = store.get("areas", c);
				if (a != null && s.indexOf(Json.str(a, "name")) < 0) {
					s.append(Json.str(a, "name"));
				}
			}
		}
		return s.toString();
	}

	static JsonObject tag(String id, String name, String category) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("category", category);
		return o;
	}
}
