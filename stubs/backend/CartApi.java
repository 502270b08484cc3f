/*
 * Stand-in for the shop's backend: the cart (kept on the user as [{seriesId,amount}]), the price
 * of an order to be (per shop: goods, express, lines that cannot be ordered; the user's vouchers
 * and gift card) and checkout, which turns lines into unpaid orders, one per shop.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CartApi {
	/** Some lines cannot be ordered; "extra" lists them (the app reads the key "sereiesId"). */
	static final String INVALID_GOODS = "4600";
	static final String OFF_SHELF = "4601";
	static final String SHOP_CLOSED = "4603";
	/** Stock and purchase limit: the app lets the buyer change the amount on these two. */
	static final String STOCK = "4605";
	static final String LIMIT = "4608";
	static final String NO_ADDRESS = "4606";
	static final String NOT_IN_CART = "4607";
	/** The chosen voucher has expired; "extra" carries its price and the usable count. */
	static final String COUPON_EXPIRED = "4612";
	static final String COUPON_UNUSABLE = "4613";
	/** Free express from this goods total on; below it 8 within the shop's province, else 12. */
	static final double FREE_EXPRESS = 99;

	/** A line to order: series, product, shop, amount, and why it cannot be ordered (or null). */
	static class Line {
		JsonObject series, product, shop;
		int amount;
		String errCode, errMsg;
	}

	static void register(ShopServer server) {
		server.route("GET /1.1/cart/show", new ShopServer.Route() {
			public Object handle(Request r) {
				List<Line> lines = new ArrayList<Line>();
				for (JsonElement e : cart(r.requireUser())) {
					Line l = line(r.store, Json.str(e.getAsJsonObject(), "seriesId"), Json.str(e.getAsJsonObject(), "amount"));
					if (l != null) {
						lines.add(l);
					}
				}
				return price(r.store, r.requireUser(), lines, null);
			}
		});

		// {"add":[{seriesId,amount}]} adds to a line, {"upd":[..]} sets amounts, {"del":[seriesId..]} removes
		server.route("POST /1.1/cart/update", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				for (JsonElement e : list(r.body(), "add")) {
					JsonObject item = e.getAsJsonObject();
					String seriesId = Json.str(item, "seriesId");
					JsonObject old = cartLine(user, seriesId);
					Line l = line(r.store, seriesId, Json.str(item, "amount"));
					if (l == null) {
						throw ApiError.refuse(OFF_SHELF, "商品不存在");
					}
					if (Json.str(user, "id").equals(Json.str(l.shop, "ownerId"))) {
						throw ApiError.refuse(OFF_SHELF, "不能购买自己店铺的商品");
					}
					if (OFF_SHELF.equals(l.errCode) || SHOP_CLOSED.equals(l.errCode)) {
						throw ApiError.refuse(l.errCode, l.errMsg);
					}
					setAmount(r.store, user, seriesId, l.amount + (old == null ? 0 : Integer.parseInt(Json.str(old, "amount"))));
				}
				setAmounts(r.store, user, list(r.body(), "upd"));
				for (JsonElement e : list(r.body(), "del")) {
					cart(user).remove(cartLine(user, e.getAsString()));
				}
				return new JsonObject();
			}
		});

		server.route("PUT /1.1/cart/amount", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				for (JsonElement e : list(r.body(), "upd")) {
					if (cartLine(user, Json.str(e.getAsJsonObject(), "seriesId")) == null) {
						throw ApiError.refuse(NOT_IN_CART, "购物车中没有该商品");
					}
				}
				setAmounts(r.store, user, list(r.body(), "upd"));
				return new JsonObject();
			}
		});

		server.route("POST /1.1/orders/calculate", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				List<Line> lines = new ArrayList<Line>();
				for (JsonElement e : list(r.body(), "items")) {
					Line l = line(r.store, Json.str(e.getAsJsonObject(), "seriesId"), Json.str(e.getAsJsonObject(), "amount"));
					if (l != null) {
						lines.add(l);
					}
				}
				return price(r.store, user, lines, address(r.store, user, r.field("addressId")));
			}
		});

		// the cart's checkout: the ordered lines leave the cart
		server.route("PUT /1.1/cart/submit", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject reply = createOrders(r, user);
				for (JsonElement e : list(r.body(), "items")) {
					cart(user).remove(cartLine(user, Json.str(e.getAsJsonObject(), "seriesId")));
				}
				return reply;
			}
		});

		// buy now
		server.route("POST /1.1/orders", new ShopServer.Route() {
			public Object handle(Request r) {
				return createOrders(r, r.requireUser());
			}
		});

		server.route("POST /1.1/orders/getVouchers", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : vouchers(r.store, r.requireUser(), num(r.body(), "totalPriceDiscount"))) {
					JsonObject row = c.deepCopy();
					row.addProperty("sysTime", r.store.now());
					rows.add(row);
				}
				return Json.results(rows);
			}
		});
	}

	static JsonArray list(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static JsonArray cart(JsonObject user) {
		if (!user.has("cart")) {
			user.add("cart", new JsonArray());
		}
		return user.getAsJsonArray("cart");
	}

	static JsonObject cartLine(JsonObject user, String seriesId) {
		for (JsonElement e : cart(user)) {
			if (e.getAsJsonObject().get("seriesId").getAsString().equals(seriesId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static void setAmounts(Store store, JsonObject user, JsonArray items) {
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			setAmount(store, user, Json.str(item, "seriesId"), amount(Json.str(item, "amount")));
		}
	}

	/** Sets a cart line (adding it), 1 up to the stock. */
	static void setAmount(Store store, JsonObject user, String seriesId, int amount) {
		Line l = line(store, seriesId, "1");
		if (l == null) {
			throw ApiError.refuse(OFF_SHELF, "商品不存在");
		}
		if (amount < 1 || amount > num(l.series, "stock")) {
			throw ApiError.refuse(STOCK, "库存不足");
		}
		JsonObject line = cartLine(user, seriesId);
		if (line == null) {
			line = new JsonObject();
			line.addProperty("seriesId", seriesId);
			cart(user).add(line);
		}
		line.addProperty("amount", String.valueOf(amount));
	}

	static int amount(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			throw ApiError.refuse(STOCK, "数量错误");
		}
	}

	/** The series with its product and shop, checked for the amount; null when unknown. */
	static Line line(Store store, String seriesId, String amount) {
		for (JsonObject p : store.table("products").values()) {
			for (JsonElement e : list(p, "series")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(seriesId)) {
					Line l = new Line();
					l.series = e.getAsJsonObject();
					l.product = p;
					l.shop = store.need("shops", Json.str(p, "shopId"));
					l.amount = amount(amount);
					int stock = (int) num(l.series, "stock");
					int limit = (int) num(p, "salesLimit");
					if (!"2".equals(Json.str(l.shop, "status"))) {
						l.errCode = SHOP_CLOSED;
						l.errMsg = "该店铺休业中";
					} else if ("1".equals(Json.str(p, "status"))) {
						l.errCode = OFF_SHELF;
						l.errMsg = "该商品已下架";
					} else if (l.amount > stock) {
						l.errCode = STOCK;
						l.errMsg = stock == 0 ? "该商品已售馨" : "该商品库存仅为" + stock + "件";
					} else if (limit > 0 && l.amount > limit) {
						l.errCode = LIMIT;
						l.errMsg = "该商品限购" + limit + "件";
					}
					return l;
				}
			}
		}
		return null;
	}

	/** The user's address, or null. */
	static JsonObject address(Store store, JsonObject user, String id) {
		JsonObject a = store.get("addresses", id);
		return a != null && Json.str(user, "id").equals(Json.str(a, "userId")) ? a : null;
	}

	static double express(JsonObject shop, JsonObject address, double goods) {
		if (goods == 0 || goods >= FREE_EXPRESS) {
			return 0;
		}
		JsonObject from = shop.getAsJsonObject("address");
		return address != null && from != null && Json.str(from, "province").equals(Json.str(address, "province")) ? 8 : 12;
	}

	/** Goods total of the lines that can be ordered. */
	static double goods(List<Line> lines) {
		double sum = 0;
		for (Line l : lines) {
			sum += l.errCode == null ? num(l.series, "price") * l.amount : 0;
		}
		return sum;
	}

	/** {"results":[one CarItem per shop], "other":{totalPriceDiscount,acitveCoupon,couponsCount,giftCard}}. */
	static JsonObject price(Store store, JsonObject user, List<Line> lines, JsonObject address) {
		LinkedHashMap<String, List<Line>> byShop = byShop(lines);
		JsonArray shops = new JsonArray();
		for (List<Line> group : byShop.values()) {
			JsonObject shop = group.get(0).shop;
			JsonObject item = Json.pick(shop, "logo");
			item.add("shopId", shop.get("id"));
			item.add("shopName", shop.get("name"));
			item.addProperty("hxid", Json.str(store.get("users", Json.str(shop, "ownerId")), "hxid"));
			item.add("shopStatus", shop.get("status"));
			item.add("contact", shop.get("contacts"));
			JsonArray items = new JsonArray();
			JsonArray errors = new JsonArray();
			for (Line l : group) {
				items.add(goodsView(l));
				if (l.errCode != null) {
					JsonObject err = new JsonObject();
					err.add("seriesId", l.series.get("id"));
					err.addProperty("errCode", l.errCode);
					err.addProperty("errMsg", l.errMsg);
					if (LIMIT.equals(l.errCode)) {
						err.addProperty("limit", Json.str(l.product, "salesLimit"));
					}
					errors.add(err);
				}
			}
			double goods = goods(group);
			double express = express(shop, address, goods);
			item.addProperty("expressPrice", money(express));
			item.addProperty("totalFee", money(goods + express));
			item.add("errors", errors);
			item.add("items", items);
			shops.add(item);
		}
		double goods = goods(lines);
		JsonObject other = new JsonObject();
		other.addProperty("totalPriceDiscount", money(goods));
		other.addProperty("acitveCoupon", "");
		other.addProperty("couponsCount", String.valueOf(vouchers(store, user, goods).size()));
		other.addProperty("giftCard", Json.str(user, "giftCard"));
		JsonObject reply = new JsonObject();
		reply.add("results", shops);
		reply.add("other", other);
		return reply;
	}

	static LinkedHashMap<String, List<Line>> byShop(List<Line> lines) {
		LinkedHashMap<String, List<Line>> byShop = new LinkedHashMap<String, List<Line>>();
		for (Line l : lines) {
			String shopId = Json.str(l.shop, "id");
			if (!byShop.containsKey(shopId)) {
				byShop.put(shopId, new ArrayList<Line>());
			}
			byShop.get(shopId).add(l);
		}
		return byShop;
	}

	/** A CarGoods (also an order's item: productName, price, amount ...). */
	static JsonObject goodsView(Line l) {
		JsonObject g = new JsonObject();
		String image = list(l.product, "images").size() > 0 ? list(l.product, "images").get(0).getAsString() : "";
		g.addProperty("image", image);
		g.addProperty("productImage", image);
		g.add("productId", l.product.get("id"));
		g.add("productName", l.product.get("name"));
		g.add("seriesId", l.series.get("id"));
		g.add("seriesName", l.series.get("name"));
		g.add("price", l.series.get("price"));
		g.addProperty("amount", String.valueOf(l.amount));
		g.add("stock", l.series.get("stock"));
		g.add("itemStatus", l.product.get("status"));
		g.addProperty("description", Json.str(l.series, "description") == null ? "" : Json.str(l.series, "description"));
		return g;
	}

	/** The user's vouchers usable now on a goods total, in seed order. */
	static List<JsonObject> vouchers(Store store, JsonObject user, double goods) {
		List<JsonObject> usable = new ArrayList<JsonObject>();
		long now = store.now();
		for (JsonObject c : store.table("coupons").values()) {
			if (Json.str(user, "id").equals(Json.str(c, "userId")) && (Json.str(c, "usedTime") == null || Json.str(c, "usedTime").isEmpty())
					&& num(c, "beginTime") <= now && num(c, "endTime") > now && num(c, "minAmount") <= goods) {
				usable.add(c);
			}
		}
		return usable;
	}

	/**
	 * Unpaid orders (status "0"), one per shop, from {items:[{seriesId,amount}], addressId,
	 * couponId?}; the voucher is spent on the orders in turn. {"results":[{"id"}...]}.
	 */
	static JsonObject createOrders(Request r, JsonObject user) {
		Store store = r.store;
		List<Line> lines = new ArrayList<Line>();
		JsonArray bad = new JsonArray();
		for (JsonElement e : list(r.body(), "items")) {
			String seriesId = Json.str(e.getAsJsonObject(), "seriesId");
			Line l = line(store, seriesId, Json.str(e.getAsJsonObject(), "amount"));
			if (l == null || l.errCode != null) {
				JsonObject err = new JsonObject();
				err.addProperty("sereiesId", seriesId);
				err.addProperty("errCode", l == null ? OFF_SHELF : l.errCode);
				err.addProperty("errMsg", l == null ? "商品不存在" : l.errMsg);
				if (l != null) {
					err.add("stock", l.series.get("stock"));
				}
				bad.add(err);
			} else {
				lines.add(l);
			}
		}
		if (bad.size() > 0) {
			throw ApiError.refuse(INVALID_GOODS, "存在失效商品").extra(bad);
		}
		if (lines.isEmpty()) {
			throw ApiError.refuse(INVALID_GOODS, "请选择商品").extra(bad);
		}
		JsonObject address = address(store, user, r.field("addressId"));
		if (address == null) {
			throw ApiError.refuse(NO_ADDRESS, "请选择收货地址");
		}
		double goods = goods(lines);
		JsonObject coupon = store.get("coupons", r.field("couponId"));
		double discount = 0;
		if (r.field("couponId") != null && !r.field("couponId").isEmpty()) {
			if (coupon != null && num(coupon, "endTime") <= store.now() && Json.str(user, "id").equals(Json.str(coupon, "userId"))) {
				JsonObject extra = new JsonObject();
				extra.addProperty("price", Json.str(coupon, "value"));
				extra.addProperty("couponsCount", String.valueOf(vouchers(store, user, goods).size()));
				JsonArray extras = new JsonArray();
				extras.add(extra);
				throw ApiError.refuse(COUPON_EXPIRED, Json.str(coupon, "value") + "元抵用券已过期").extra(extras);
			}
			if (coupon == null || !vouchers(store, user, goods).contains(coupon)) {
				throw ApiError.refuse(COUPON_UNUSABLE, "该抵用券不可用");
			}
			discount = Math.min(num(coupon, "value"), goods);
			coupon.addProperty("usedTime", String.valueOf(store.now()));
		}
		JsonArray ids = new JsonArray();
		long now = store.now();
		JsonObject place = Json.pick(address, "province", "city", "area", "place");
		String where = "";
		for (String key : new String[] { "province", "city", "area", "place" }) {
			where += place.has(key) ? Json.str(place, key) : "";
		}
		for (List<Line> group : byShop(lines).values()) {
			JsonObject order = new JsonObject();
			double orderGoods = goods(group);
			double express = express(group.get(0).shop, address, orderGoods);
			double vouchers = Math.min(discount, orderGoods);
			discount -= vouchers;
			order.addProperty("userId", Json.str(user, "id"));
			order.add("shopId", group.get(0).shop.get("id"));
			order.addProperty("status", "0");
			JsonArray items = new JsonArray();
			for (Line l : group) {
				items.add(Json.pick(goodsView(l), "seriesId", "productId", "productName", "productImage", "seriesName", "price", "amount", "description"));
			}
			order.add("items", items);
			order.addProperty("expressPrice", money(express));
			order.addProperty("totalFee", money(orderGoods + express));
			order.addProperty("couponId", vouchers > 0 ? Json.str(coupon, "id") : "");
			order.addProperty("vouchers", money(vouchers));
			order.addProperty("vouchersTotal", vouchers > 0 ? Json.str(coupon, "value") : "");
			order.add("expReceiver", address.get("name"));
			order.add("expContact", address.get("contact"));
			order.addProperty("expAddress", where);
			order.addProperty("expType", "");
			order.addProperty("expName", "");
			order.addProperty("expNo", "");
			order.addProperty("dateCreated", now);
			order.addProperty("lastUpdated", now);
			order.addProperty("deliverTime", "");
			order.addProperty("validTime", now + OrderApi.PAY_WITHIN);
			order.addProperty("deletedByUser", false);
			order.addProperty("deletedByShop", false);
			store.insert("orders", order);
			JsonObject id = new JsonObject();
			id.add("id", order.get("id"));
			ids.add(id);
		}
		JsonObject reply = new JsonObject();
		reply.add("results", ids);
		return reply;
	}

	/** A member as a number, 0 when absent, empty or not a number. */
	static double num(JsonObject o, String key) {
		try {
			return Double.parseDouble(Json.str(o, key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
