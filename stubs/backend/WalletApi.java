/*
 * Stand-in for the shop's backend: balances, statements (the ledger), withdrawals to bank cards
 * and the binding of those cards, for the buyer (my/...) and for the seller's shop (shops/{id}/...).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WalletApi {
	/** The app reads this code of a refused withdrawal as "余额不足". */
	static final String NOT_ENOUGH = "2";
	static final String BAD_AMOUNT = "4201";
	static final String NO_CARD = "4202";
	static final String CARD_BOUND = "4203";

	static void register(ShopServer server) {
		server.route("GET /1.1/my/account", new ShopServer.Route() {
			public Object handle(Request r) {
				return statement(r, "user", Json.str(r.requireUser(), "id"));
			}
		});

		server.route("POST /1.1/my/withdraw", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				withdraw(r, user, user, "user");
				return new JsonObject();
			}
		});

		server.route("GET /1.1/shops/{id}/balance", new ShopServer.Route() {
			public Object handle(Request r) {
				return Json.pick(SellerOrderApi.ownShop(r), "balance");
			}
		});

		server.route("GET /1.1/shops/{id}/account", new ShopServer.Route() {
			public Object handle(Request r) {
				return statement(r, "shop", Json.str(SellerOrderApi.ownShop(r), "id"));
			}
		});

		server.route("POST /1.1/shops/{id}/withdraw", new ShopServer.Route() {
			public Object handle(Request r) {
				withdraw(r, r.requireUser(), SellerOrderApi.ownShop(r), "shop");
				return new JsonObject();
			}
		});

		// one list of cards for the user as buyer and as seller
		server.route("GET /1.1/bankcards", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> cards = new ArrayList<JsonObject>();
				for (JsonObject c : cards(r.store, Json.str(r.requireUser(), "id"))) {
					cards.add(Json.pick(c, "id", "bankName", "cardNumber", "type"));
				}
				return Json.results(cards);
			}
		});

		server.route("DELETE /1.1/bankcards/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.table("bankcards").remove(Json.str(card(r, r.param("id")), "id"));
				return new JsonObject();
			}
		});

		// the code goes to the user's own phone, whatever number the body names
		server.route("POST /1.1/requestBindBankCard", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.sendSmsCode(Json.str(r.requireUser(), "mobilePhoneNumber"));
				return new JsonObject();
			}
		});

		// {bankName, ownerName, idNumber, cardNumber, branch, smsCode, type}
		server.route("POST /1.1/bindBankCard", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				JsonObject card = new JsonObject();
				card.add("userId", user.get("id"));
				for (String key : new String[] { "bankName", "ownerName", "idNumber", "cardNumber", "branch" }) {
					card.addProperty(key, AccountApi.required(r, key).trim());
				}
				card.addProperty("type", r.field("type") == null ? "1" : r.field("type"));
				for (JsonObject c : cards(r.store, Json.str(user, "id"))) {
					if (Json.str(c, "cardNumber").equals(Json.str(card, "cardNumber"))) {
						throw ApiError.refuse(CARD_BOUND, "该银行卡已绑定");
					}
				}
				AccountApi.useSmsCode(r, Json.str(user, "mobilePhoneNumber"));
				return Json.pick(r.store.insert("bankcards", card), "id", "bankName", "cardNumber");
			}
		});
	}

	/** The owner's ledger, newest first, a page of ?offset=&max=. */
	static JsonObject statement(Request r, String ownerType, String ownerId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : r.store.table("ledger").values()) {
			if (ownerType.equals(Json.str(e, "ownerType")) && ownerId.equals(Json.str(e, "ownerId"))) {
				rows.add(Json.pick(e, "id", "type", "amount", "note", "dateCreated", "balance"));
			}
		}
		Collections.reverse(rows);
		int offset = Math.max(0, r.queryInt("offset", 0));
		int max = r.queryInt("max", 20);
		return Json.results(rows.subList(Math.min(offset, rows.size()), Math.min(offset + max, rows.size())));
	}

	/**
	 * {amount, type:"bank", bankCardId, targetAccount}: takes the amount off the owner's (the
	 * user's or the shop's) balance to one of the user's cards, with a withdrawal and a ledger entry.
	 */
	static void withdraw(Request r, JsonObject user, JsonObject owner, String ownerType) {
		JsonObject card = card(r, r.field("bankCardId"));
		double amount;
		try {
			amount = Double.parseDouble(r.field("amount"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (!(amount >= 0.01) || amount > 1e9) {
			throw ApiError.refuse(BAD_AMOUNT, "请输入正确的提现金额");
		}
		double balance = Double.parseDouble(Json.str(owner, "balance"));
		if (amount > balance + 0.001) {
			throw ApiError.refuse(NOT_ENOUGH, "余额不足");
		}
		owner.addProperty("balance", money(balance - amount));
		JsonObject w = new JsonObject();
		w.addProperty("ownerType", ownerType);
		w.add("ownerId", owner.get("id"));
		w.addProperty("amount", money(amount));
		w.add("bankCardId", card.get("id"));
		w.add("targetAccount", card.get("cardNumber"));
		w.addProperty("status", "0");
		w.addProperty("dateCreated", r.store.now());
		r.store.insert("withdrawals", w);
		ledger(r.store, ownerType, Json.str(owner, "id"), "withdraw", amount,
				"提现到" + Json.str(card, "bankName") + "(尾号" + Json.str(card, "cardNumber").substring(Json.str(card, "cardNumber").length() - 4) + ")",
				Json.str(owner, "balance"));
	}

	static void ledger(Store store, String ownerType, String ownerId, String type, double amount, String note, String balance) {
		JsonObject e = new JsonObject();
		e.addProperty("ownerType", ownerType);
		e.addProperty("ownerId", ownerId);
		e.addProperty("type", type);
		e.addProperty("amount", money(amount));
		e.addProperty("note", note);
		e.addProperty("dateCreated", store.now());
		e.addProperty("balance", balance);
		store.insert("ledger", e);
	}

	static List<JsonObject> cards(Store store, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : store.table("bankcards").values()) {
			if (userId.equals(Json.str(c, "userId"))) {
				list.add(c);
			}
		}
		return list;
	}

	/** One of the session user's cards; refuses when the id names none. */
	static JsonObject card(Request r, String id) {
		JsonObject c = r.store.get("bankcards", id);
		if (c == null || !Json.str(r.requireUser(), "id").equals(Json.str(c, "userId"))) {
			throw ApiError.refuse(NO_CARD, "请选择提现银行卡");
		}
		return c;
	}

	static String money(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}
}
