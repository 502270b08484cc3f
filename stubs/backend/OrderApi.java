/*
 * Stand-in for the shop's backend: the buyer's orders and their way through the statuses,
 * payment from the gift card and balance (or the payment SDK's charge), refunds and parcel
 * tracking.
 *
 * Order status: 0 unpaid (closed as 5 when validTime passes), 1 paid, 2 shipped, 3 received,
 * 4 finished, 5 timed out, 6 cancelled, 7 refund asked, 8 refunding, 9 refunded. Refund status:
 * 0 asked, 1 withdrawn by the buyer, 2 agreed, 5 done.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderApi {
	/** How long an order waits for its payment. */
	static final long PAY_WITHIN = 24L * 3600 * 1000;
	static final String WRONG_STATUS = "4610";
	static final String NOT_ENOUGH = "4611";
	static final String REFUND_TOO_LARGE = "4620";
	static final String NO_REASON = "4621";
	static final String NO_TRACK = "4630";

	static void register(ShopServer server) {
		// status: one or more statuses joined by "-"; keyword: part of the order id, shop or goods name
		server.route("GET /1.1/orders/user", new ShopServer.Route() {
			public Object handle(Request r) {
				String userId = Json.str(r.requireUser(), "id");
				String status = r.query("status");
				String keyword = r.query("keyword");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : orders(r.store)) {
					if (userId.equals(Json.str(o, "userId")) && !"true".equals(Json.str(o, "deletedByUser"))
							&& (status == null || status.isEmpty() || Arrays.asList(status.split("-")).contains(Json.str(o, "status")))
							&& (keyword == null || matches(r.store, o, keyword))) {
						rows.add(o);
					}
				}
				Collections.sort(rows, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return Double.compare(CartApi.num(b, "dateCreated"), CartApi.num(a, "dateCreated"));
					}
				});
				int offset = Math.max(0, r.queryInt("offset", 0));
				int max = r.queryInt("max", 10);
				List<JsonObject> page = new ArrayList<JsonObject>();
				for (int i = offset; i < rows.size() && i < offset + max; i++) {
					page.add(view(r.store, rows.get(i)));
				}
				return Json.results(page);
			}
		});

		// the buyer's or the shop's order
		server.route("GET /1.1/orders/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				return view(r.store, order(r, true));
			}
		});

		server.route("PUT /1.1/orders/{id}/cancel", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = step(r, "0", "6");
				JsonObject coupon = r.store.get("coupons", Json.str(o, "couponId"));
				if (coupon != null) {
					coupon.addProperty("usedTime", "");
				}
				return new JsonObject();
			}
		});

		server.route("DELETE /1.1/orders/{id}/delByUser", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = order(r, false);
				if (!Arrays.asList("3", "4", "5", "6", "9").contains(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "该订单不能删除");
				}
				o.addProperty("deletedByUser", true);
				return new JsonObject();
			}
		});

		// the money goes to the shop
		server.route("PUT /1.1/orders/{id}/confirm", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = step(r, "2", "3");
				JsonObject shop = r.store.need("shops", Json.str(o, "shopId"));
				double balance = CartApi.num(shop, "balance") + due(o);
				shop.addProperty("balance", CartApi.money(balance));
				ledger(r.store, "shop", Json.str(shop, "id"), "income", due(o), "订单" + Json.str(o, "id") + "收入", balance);
				return new JsonObject();
			}
		});

		// a note to the seller
		server.route("POST /1.1/orders/{id}/remind", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = order(r, false);
				if (!"1".equals(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "订单状态已改变");
				}
				JsonObject note = new JsonObject();
				note.add("userId", r.store.need("shops", Json.str(o, "shopId")).get("ownerId"));
				note.addProperty("box", "notemessages");
				note.addProperty("type", "201");
				note.addProperty("content", "买家提醒您为订单" + Json.str(o, "id") + "发货。");
				note.add("jumpId", o.get("id"));
				note.addProperty("readed", false);
				note.addProperty("dateCreated", r.store.now());
				r.store.insert("messages", note);
				return new JsonObject();
			}
		});

		// {orders, channel, giftCard}: payType 1 when the gift card pays all, 2 when it and the
		// balance do, else 0 (the charge goes to the payment SDK)
		server.route("PUT /1.2/orders/charge", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonArray bad = new JsonArray();
				double total = 0;
				for (JsonObject o : unpaid(r, user)) {
					total += due(o);
					for (JsonElement e : o.getAsJsonArray("items")) {
						String seriesId = Json.str(e.getAsJsonObject(), "seriesId");
						CartApi.Line l = CartApi.line(r.store, seriesId, Json.str(e.getAsJsonObject(), "amount"));
						if (l == null || l.errCode != null) {
							JsonObject err = new JsonObject();
							err.addProperty("sereiesId", seriesId);
							err.addProperty("errCode", l == null ? CartApi.OFF_SHELF : l.errCode);
							err.addProperty("errMsg", l == null ? "商品不存在" : l.errMsg);
							bad.add(err);
						}
					}
				}
				if (bad.size() > 0) {
					throw ApiError.refuse(CartApi.INVALID_GOODS, "存在失效商品").extra(bad);
				}
				double gift = Math.min(Math.max(0, CartApi.num(r.body(), "giftCard")), Math.min(CartApi.num(user, "giftCard"), total));
				double rest = total - gift;
				String payType = rest < 0.005 ? "1" : CartApi.num(user, "balance") >= rest ? "2" : "0";
				JsonObject charge = new JsonObject();
				charge.add("userId", user.get("id"));
				charge.add("orders", r.body().get("orders"));
				charge.addProperty("giftCard", CartApi.money(gift));
				charge.addProperty("balance", CartApi.money("2".equals(payType) ? rest : 0));
				charge.addProperty("amount", CartApi.money(rest));
				charge.addProperty("payType", payType);
				charge.addProperty("paid", false);
				r.store.insert("charges", charge);
				JsonObject sdk = new JsonObject();
				sdk.add("id", charge.get("id"));
				sdk.addProperty("object", "charge");
				sdk.addProperty("channel", r.field("channel"));
				sdk.addProperty("amount", Math.round(rest * 100));
				sdk.addProperty("paid", false);
				JsonObject reply = new JsonObject();
				reply.addProperty("payType", payType);
				reply.addProperty("charge", sdk.toString());
				return reply;
			}
		});

		server.route("PUT /1.1/orders/payedByAssets", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject charge = charge(r);
				if ("0".equals(Json.str(charge, "payType"))) {
					throw ApiError.refuse(NOT_ENOUGH, "余额不足");
				}
				pay(r, charge, true);
				return new JsonObject();
			}
		});

		// the payment SDK's charge was paid: the gift card pays its part
		server.route("PUT /1.1/orders/payed", new ShopServer.Route() {
			public Object handle(Request r) {
				pay(r, charge(r), false);
				return new JsonObject();
			}
		});

		server.route("GET /1.1/my/giftCard", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.pick(r.requireUser(), "giftCard");
			}
		});

		server.route("GET /1.1/my/balance", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.pick(r.requireUser(), "balance");
			}
		});

		// {amount, reason}: asks for (or, while asked, changes) a refund of a paid order
		server.route("POST /1.1/orders/{id}/refund", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = order(r, false);
				String status = Json.str(o, "status");
				if (!"1".equals(status) && !"7".equals(status)) {
					throw ApiError.refuse(WRONG_STATUS, "该订单不能申请退款");
				}
				double amount = CartApi.num(r.body(), "amount");
				String reason = r.field("reason");
				if (reason == null || reason.trim().isEmpty()) {
					throw ApiError.refuse(NO_REASON, "请填写退款理由");
				}
				if (amount <= 0 || amount > due(o) + 0.005) {
					throw ApiError.refuse(REFUND_TOO_LARGE, "退款金额不能超过订单金额");
				}
				JsonObject refund = null;
				for (JsonObject f : refunds(r.store, Json.str(o, "id"))) {
					refund = f.get("status").getAsInt() == 0 ? f : null;
				}
				long now = r.store.now();
				if (refund == null) {
					refund = new JsonObject();
					refund.add("orderId", o.get("id"));
					refund.add("userId", o.get("userId"));
					refund.add("shopId", o.get("shopId"));
					refund.addProperty("status", 0);
					refund.addProperty("applyDate", now);
					refund.addProperty("dealDate", 0);
					r.store.insert("refunds", refund);
				}
				refund.addProperty("amount", CartApi.money(amount));
				refund.addProperty("reason", reason.trim());
				refund.addProperty("lastUpdated", now);
				o.addProperty("status", "7");
				o.addProperty("lastUpdated", now);
				return new JsonObject();
			}
		});

		// oldest first; otherChat is the other side (the shop for the buyer, the buyer for the shop)
		server.route("GET /1.1/orders/{id}/refunds", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = order(r, true);
				JsonObject shop = r.store.need("shops", Json.str(o, "shopId"));
				JsonObject buyer = r.store.need("users", Json.str(o, "userId"));
				boolean seller = !Json.str(r.requireUser(), "id").equals(Json.str(buyer, "id"));
				JsonObject other = new JsonObject();
				other.addProperty("id", Json.str(seller ? buyer : r.store.need("users", Json.str(shop, "ownerId")), "hxid"));
				other.add("headimage", seller ? buyer.get("head") : shop.get("logo"));
				other.add("nickname", seller ? buyer.get("nickname") : shop.get("name"));
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject f : refunds(r.store, Json.str(o, "id"))) {
					JsonObject v = f.deepCopy();
					v.addProperty("current", r.store.now());
					v.add("otherChat", other);
					rows.add(v);
				}
				return Json.results(rows);
			}
		});

		// the buyer withdraws: the order is paid again
		server.route("PUT /1.1/refunds/{id}/cancel", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject refund = r.store.need("refunds", r.param("id"));
				JsonObject o = r.store.need("orders", Json.str(refund, "orderId"));
				if (!Json.str(r.requireUser(), "id").equals(Json.str(refund, "userId"))) {
					throw ApiError.notFound("refunds " + r.param("id") + " not found");
				}
				if (refund.get("status").getAsInt() != 0 || !"7".equals(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "退款状态已改变");
				}
				long now = r.store.now();
				refund.addProperty("status", 1);
				refund.addProperty("lastUpdated", now);
				o.addProperty("status", "1");
				o.addProperty("lastUpdated", now);
				return new JsonObject();
			}
		});

		// ?code=&no=: the steps of a shipped parcel, newest first
		server.route("GET /1.1/exp/track", new ShopServer.Route() {
			public Object handle(Request r) {
				for (JsonObject o : orders(r.store)) {
					long sent = (long) CartApi.num(o, "deliverTime");
					if (sent > 0 && Json.str(o, "expNo").equals(r.query("no")) && Json.str(o, "expType").equals(r.query("code"))) {
						JsonObject courier = r.store.get("expresses", r.query("code"));
						String name = courier != null ? Json.str(courier, "name") : Json.str(o, "expName");
						JsonArray steps = new JsonArray();
						if (Arrays.asList("3", "4").contains(Json.str(o, "status"))) {
							steps.add(step((long) CartApi.num(o, "lastUpdated"), "已签收，签收人：" + Json.str(o, "expReceiver")));
						}
						if (r.store.now() > sent + 6 * 3600 * 1000L) {
							steps.add(step(sent + 6 * 3600 * 1000L, "快件运输中，发往" + Json.str(o, "expAddress")));
						}
						steps.add(step(sent, Json.str(r.store.need("shops", Json.str(o, "shopId")), "name") + "已发货，" + name + "已揽收"));
						JsonObject reply = new JsonObject();
						reply.addProperty("name", name);
						reply.add("results", steps);
						return reply;
					}
				}
				throw ApiError.refuse(NO_TRACK, "暂无物流信息");
			}
		});
	}

	/** All orders, unpaid ones past their validTime closed first (status 5). */
	static Iterable<JsonObject> orders(Store store) {
		for (JsonObject o : store.table("orders").values()) {
			if ("0".equals(Json.str(o, "status")) && CartApi.num(o, "validTime") < store.now()) {
				o.addProperty("status", "5");
				o.add("lastUpdated", o.get("validTime"));
				JsonObject coupon = store.get("coupons", Json.str(o, "couponId"));
				if (coupon != null) {
					coupon.addProperty("usedTime", "");
				}
			}
		}
		return store.table("orders").values();
	}

	/** The order of the path's {id}: the buyer's, or with shopToo also the shop owner's. */
	static JsonObject order(Request r, boolean shopToo) {
		orders(r.store);
		JsonObject o = r.store.need("orders", r.param("id"));
		String userId = Json.str(r.requireUser(), "id");
		if (!userId.equals(Json.str(o, "userId"))
				&& !(shopToo && userId.equals(Json.str(r.store.need("shops", Json.str(o, "shopId")), "ownerId")))) {
			throw ApiError.notFound("orders " + r.param("id") + " not found");
		}
		return o;
	}

	/** Moves the buyer's order from one status to the next. */
	static JsonObject step(Request r, String from, String to) {
		JsonObject o = order(r, false);
		if (!from.equals(Json.str(o, "status"))) {
			throw ApiError.refuse(WRONG_STATUS, "订单状态已改变");
		}
		o.addProperty("status", to);
		o.addProperty("lastUpdated", r.store.now());
		return o;
	}

	/** What the buyer pays for the order: goods and express less the voucher. */
	static double due(JsonObject o) {
		return CartApi.num(o, "totalFee") - CartApi.num(o, "vouchers");
	}

	static boolean matches(Store store, JsonObject o, String keyword) {
		String text = Json.str(o, "id") + Json.str(store.need("shops", Json.str(o, "shopId")), "name");
		for (JsonElement e : o.getAsJsonArray("items")) {
			text += Json.str(e.getAsJsonObject(), "productName") + Json.str(e.getAsJsonObject(), "seriesName");
		}
		return text.contains(keyword.trim());
	}

	/** An order as OrderInfo reads it: with its shop, seller and buyer, and the server's time. */
	public static JsonObject view(Store store, JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonObject shop = store.need("shops", Json.str(o, "shopId"));
		JsonObject owner = store.need("users", Json.str(shop, "ownerId"));
		JsonObject buyer = store.need("users", Json.str(o, "userId"));
		JsonArray contacts = CartApi.list(shop, "contacts");
		v.add("shopName", shop.get("name"));
		v.add("shopLog", shop.get("logo"));
		v.add("sellerHxid", owner.get("hxid"));
		v.add("sellerMobile", contacts.size() > 0 ? contacts.get(0) : owner.get("mobilePhoneNumber"));
		v.add("buyerMobile", buyer.get("mobilePhoneNumber"));
		v.add("buyerNickname", buyer.get("nickname"));
		v.add("headimage", buyer.get("head"));
		v.add("userHxid", buyer.get("hxid"));
		v.addProperty("current", store.now());
		return v;
	}

	/** The orders of the body's "orders": the user's, all unpaid. */
	static List<JsonObject> unpaid(Request r, JsonObject user) {
		orders(r.store);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : CartApi.list(r.body(), "orders")) {
			JsonObject o = r.store.get("orders", e.getAsString());
			if (o == null || !Json.str(user, "id").equals(Json.str(o, "userId")) || !"0".equals(Json.str(o, "status"))) {
				throw ApiError.refuse(WRONG_STATUS, "订单状态已改变");
			}
			list.add(o);
		}
		if (list.isEmpty()) {
			throw ApiError.refuse(WRONG_STATUS, "请选择订单");
		}
		return list;
	}

	/** The user's last unpaid charge for the body's orders. */
	static JsonObject charge(Request r) {
		JsonObject found = null;
		for (JsonObject c : r.store.table("charges").values()) {
			if (Json.str(r.requireUser(), "id").equals(Json.str(c, "userId")) && !c.get("paid").getAsBoolean()
					&& c.get("orders").equals(r.body().get("orders"))) {
				found = c;
			}
		}
		if (found == null) {
			throw ApiError.refuse(WRONG_STATUS, "请重新获取支付信息");
		}
		return found;
	}

	/** Pays the charge's orders: the gift card (and with assets the balance) pays its part, stock goes down. */
	static void pay(Request r, JsonObject charge, boolean assets) {
		JsonObject user = r.requireUser();
		List<JsonObject> orders = unpaid(r, user);
		double gift = CartApi.num(charge, "giftCard");
		double balance = assets ? CartApi.num(charge, "balance") : 0;
		if (gift > CartApi.num(user, "giftCard") + 0.005 || balance > CartApi.num(user, "balance") + 0.005) {
			throw ApiError.refuse(NOT_ENOUGH, "余额不足");
		}
		user.addProperty("giftCard", CartApi.money(CartApi.num(user, "giftCard") - gift));
		if (balance > 0) {
			double left = CartApi.num(user, "balance") - balance;
			user.addProperty("balance", CartApi.money(left));
			ledger(r.store, "user", Json.str(user, "id"), "pay", -balance, "订单支付", left);
		}
		charge.addProperty("paid", true);
		long now = r.store.now();
		for (JsonObject o : orders) {
			o.addProperty("status", "1");
			o.addProperty("lastUpdated", now);
			for (JsonElement e : o.getAsJsonArray("items")) {
				CartApi.Line l = CartApi.line(r.store, Json.str(e.getAsJsonObject(), "seriesId"), Json.str(e.getAsJsonObject(), "amount"));
				if (l != null) {
					l.series.addProperty("stock", String.valueOf(Math.max(0, (int) CartApi.num(l.series, "stock") - l.amount)));
					l.product.addProperty("totalSale", String.valueOf((int) CartApi.num(l.product, "totalSale") + l.amount));
				}
			}
		}
	}

	static void ledger(Store store, String ownerType, String ownerId, String type, double amount, String note, double balance) {
		JsonObject entry = new JsonObject();
		entry.addProperty("ownerType", ownerType);
		entry.addProperty("ownerId", ownerId);
		entry.addProperty("type", type);
		entry.addProperty("amount", CartApi.money(amount));
		entry.addProperty("note", note);
		entry.addProperty("dateCreated", store.now());
		entry.addProperty("balance", CartApi.money(balance));
		store.insert("ledger", entry);
	}

	static List<JsonObject> refunds(Store store, String orderId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject f : store.table("refunds").values()) {
			if (orderId.equals(Json.str(f, "orderId"))) {
				list.add(f);
			}
		}
		return list;
	}

	static JsonObject step(long time, String context) {
		JsonObject s = new JsonObject();
		s.addProperty("time", time);
		s.addProperty("context", context);
		return s;
	}
}
