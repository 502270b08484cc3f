/*
 * Stand-in for the shop's backend: the seller's side of orders and refunds (the shop's order
 * list, shipping, deleting from the shop's lists, accepting a refund) and the courier list.
 * Order status: 1 paid, 2 shipped, 3 received, 4 finished, 7 refund asked, 9 refunded; refund
 * status: 0 asked, 5 done (the stand-in pays an accepted refund back at once).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SellerOrderApi {
	static final String WRONG_STATUS = "4640";
	static final String NO_COURIER = "4641";
	static final String NO_WAYBILL = "4642";

	static void register(ShopServer server) {
		server.route("GET /1.1/exp/list", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.results(r.store.table("expresses").values());
			}
		});

		// status: one or more statuses joined by "-"; newest first
		server.route("GET /1.1/orders/shop/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				String shopId = Json.str(ownShop(r), "id");
				String status = r.query("status");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : r.store.table("orders").values()) {
					if (shopId.equals(Json.str(o, "shopId")) && !"true".equals(Json.str(o, "deletedByShop"))
							&& (status == null || status.isEmpty() || Arrays.asList(status.split("-")).contains(Json.str(o, "status")))) {
						rows.add(o);
					}
				}
				Collections.sort(rows, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return Long.compare(Long.parseLong(Json.str(b, "dateCreated")), Long.parseLong(Json.str(a, "dateCreated")));
					}
				});
				int offset = Math.max(0, r.queryInt("offset", 0));
				int max = r.queryInt("max", 20);
				List<JsonObject> page = new ArrayList<JsonObject>();
				for (int i = offset; i < rows.size() && i < offset + max; i++) {
					page.add(view(r.store, rows.get(i)));
				}
				return Json.results(page);
			}
		});

		// {expNo, expType}: only a paid order ships
		server.route("PUT /1.1/orders/{id}/deliver", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = shopOrder(r);
				if (!"1".equals(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "0".equals(Json.str(o, "status")) ? "订单尚未付款，不能发货" : "订单状态已改变");
				}
				JsonObject courier = r.store.get("expresses", r.field("expType"));
				if (courier == null) {
					throw ApiError.refuse(NO_COURIER, "请选择快递公司");
				}
				String expNo = r.field("expNo");
				if (expNo == null || expNo.trim().isEmpty()) {
					throw ApiError.refuse(NO_WAYBILL, "请填写运单编号");
				}
				long now = r.store.now();
				o.addProperty("status", "2");
				o.add("expType", courier.get("code"));
				o.add("expName", courier.get("name"));
				o.addProperty("expNo", expNo.trim());
				o.addProperty("deliverTime", now);
				o.addProperty("lastUpdated", now);
				return new JsonObject();
			}
		});

		server.route("DELETE /1.1/orders/{id}/delByShop", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject o = shopOrder(r);
				if (!Arrays.asList("3", "4", "5", "6", "9").contains(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "该订单不能删除");
				}
				o.addProperty("deletedByShop", true);
				return new JsonObject();
			}
		});

		// the amount goes back to the buyer's balance
		server.route("PUT /1.1/refunds/{id}/accept", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject refund = r.store.need("refunds", r.param("id"));
				JsonObject o = r.store.need("orders", Json.str(refund, "orderId"));
				if (!Json.str(r.requireUser(), "id").equals(Json.str(r.store.need("shops", Json.str(o, "shopId")), "ownerId"))) {
					throw ApiError.notFound("refunds " + r.param("id") + " not found");
				}
				if (refund.get("status").getAsInt() != 0 || !"7".equals(Json.str(o, "status"))) {
					throw ApiError.refuse(WRONG_STATUS, "退款状态已改变");
				}
				long now = r.store.now();
				refund.addProperty("status", 5);
				refund.addProperty("dealDate", now);
				refund.addProperty("lastUpdated", now);
				o.addProperty("status", "9");
				o.addProperty("lastUpdated", now);
				JsonObject buyer = r.store.need("users", Json.str(o, "userId"));
				double amount = Double.parseDouble(Json.str(refund, "amount"));
				buyer.addProperty("balance", WalletApi.money(Double.parseDouble(Json.str(buyer, "balance")) + amount));
				WalletApi.ledger(r.store, "user", Json.str(buyer, "id"), "refund", amount, "订单" + Json.str(o, "id") + "退款",
						Json.str(buyer, "balance"));
				return new JsonObject();
			}
		});
	}

	/** The shop of the path's {id}, when the session's user owns it. */
	static JsonObject ownShop(Request r) {
		JsonObject shop = r.store.need("shops", r.param("id"));
		if (!Json.str(r.requireUser(), "id").equals(Json.str(shop, "ownerId"))) {
			throw ApiError.notFound("shops " + r.param("id") + " not found");
		}
		return shop;
	}

	/** The order of the path's {id}, when the session's user owns its shop. */
	static JsonObject shopOrder(Request r) {
		JsonObject o = r.store.need("orders", r.param("id"));
		if (!Json.str(r.requireUser(), "id").equals(Json.str(r.store.need("shops", Json.str(o, "shopId")), "ownerId"))) {
			throw ApiError.notFound("orders " + r.param("id") + " not found");
		}
		return o;
	}

	/** An order as OrderInfo reads it, with the buyer's name, phone, head and chat id. */
	static JsonObject view(Store store, JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonObject buyer = store.need("users", Json.str(o, "userId"));
		v.add("buyerMobile", buyer.get("mobilePhoneNumber"));
		v.add("buyerNickname", buyer.get("nickname"));
		v.add("headimage", buyer.get("head"));
		v.add("userHxid", buyer.get("hxid"));
		v.addProperty("current", store.now());
		return v;
	}
}
