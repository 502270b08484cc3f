/*
 * Stand-in for the shop's backend: accounts and sessions (login by phone or WeChat unionid,
 * registration and password reset by SMS code, password change, the user's own info), binding
 * WeChat, changing the bound phone and setting the pay password (SMS code, then a one-time token).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AccountApi {
	static final String MISSING = "4100";
	static final String WRONG_LOGIN = "4101";
	static final String PHONE_TAKEN = "4102";
	static final String WRONG_CODE = "4103";
	static final String WRONG_PASSWORD = "4104";
	/** The app opens its bind screen on this code. */
	static final String WECHAT_UNBOUND = "4105";
	static final String PHONE_UNKNOWN = "4106";
	static final String WECHAT_TAKEN = "4107";
	static final String BAD_TOKEN = "4108";

	static void register(ShopServer server) {
		server.route("GET /1.1/login", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = byPhone(r.store, r.query("username"));
				String password = r.query("password");
				if (user == null || password == null || !password.equals(Json.str(user, "password"))) {
					throw ApiError.refuse(WRONG_LOGIN, "手机号或密码错误");
				}
				return loginView(r.store, user, r.store.login(Json.str(user, "id")), false);
			}
		});

		server.route("GET /1.1/loginByWechat", new ShopServer.Route() {
			public Object handle(Request r) {
				String unionid = r.query("unionid");
				for (JsonObject user : r.store.table("users").values()) {
					if (unionid != null && !unionid.isEmpty() && unionid.equals(Json.str(user, "unionid"))) {
						return loginView(r.store, user, r.store.login(Json.str(user, "id")), false);
					}
				}
				throw ApiError.refuse(WECHAT_UNBOUND, "微信账号尚未绑定");
			}
		});

		server.route("POST /1.1/requestRegisterSmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				String phone = required(r, "mobilePhoneNumber");
				if (byPhone(r.store, phone) != null) {
					throw ApiError.refuse(PHONE_TAKEN, "该手机号已注册");
				}
				r.store.sendSmsCode(phone);
				return new JsonObject();
			}
		});

		// creates the user and a session; shops come as a list of ids
		server.route("POST /1.1/usersByMobilePhone", new ShopServer.Route() {
			public Object handle(Request r) {
				String phone = required(r, "mobilePhoneNumber");
				String password = required(r, "password");
				if (byPhone(r.store, phone) != null) {
					throw ApiError.refuse(PHONE_TAKEN, "该手机号已注册");
				}
				useSmsCode(r, phone);
				return newUser(r.store, phone, password);
			}
		});

		// as usersByMobilePhone, the new user linked to the WeChat account (sex 1 male, 2 female)
		server.route("PUT /1.1/registerByWechat", new ShopServer.Route() {
			public Object handle(Request r) {
				String phone = required(r, "mobilePhoneNumber");
				String password = required(r, "password");
				String unionid = required(r, "unionid");
				if (byPhone(r.store, phone) != null) {
					throw ApiError.refuse(PHONE_TAKEN, "该手机号已注册");
				}
				freeUnionid(r.store, unionid, null);
				useSmsCode(r, phone);
				JsonObject reply = newUser(r.store, phone, password);
				JsonObject user = r.store.get("users", Json.str(reply, "id"));
				wechat(r, user);
				if (r.field("nickname") != null && !r.field("nickname").trim().isEmpty()) {
					user.addProperty("nickname", r.field("nickname").trim());
				}
				user.addProperty("gender", "1".equals(r.field("sex")) ? "1" : "0");
				reply.add("nickname", user.get("nickname"));
				reply.add("head", user.get("head"));
				return reply;
			}
		});

		// links the WeChat account to the phone account whose password is given, and logs in
		server.route("PUT /1.1/bindByWechat", new ShopServer.Route() {
			public Object handle(Request r) {
				String unionid = required(r, "unionid");
				JsonObject user = byPhone(r.store, r.field("username"));
				if (user == null || !Json.str(user, "password").equals(r.field("password"))) {
					throw ApiError.refuse(WRONG_LOGIN, "手机号或密码错误");
				}
				freeUnionid(r.store, unionid, user);
				wechat(r, user);
				return loginView(r.store, user, r.store.login(Json.str(user, "id")), false);
			}
		});

		server.route("PUT /1.1/bindByWechatLogin", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				freeUnionid(r.store, required(r, "unionid"), user);
				wechat(r, user);
				return new JsonObject();
			}
		});

		server.route("PUT /1.1/unbindWechat", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String unionid = Json.str(user, "unionid");
				if (unionid == null || unionid.isEmpty() || !unionid.equals(r.field("unionid"))) {
					throw ApiError.refuse(BAD_TOKEN, "尚未绑定该微信账号");
				}
				user.addProperty("unionid", "");
				return new JsonObject();
			}
		});

		// to the user's own phone (unbinding it) or to a new phone nobody has
		server.route("POST /1.1/requestRebindSmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String phone = required(r, "mobilePhoneNumber");
				JsonObject owner = byPhone(r.store, phone);
				if (owner != null && owner != user) {
					throw ApiError.refuse(PHONE_TAKEN, "该手机号已注册");
				}
				r.store.sendSmsCode(phone);
				return new JsonObject();
			}
		});

		// step 1 of a phone change: the code sent to the old phone gives a token for step 2
		server.route("PUT /1.1/unbindMobilePhone", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = ownPhone(r);
				useSmsCode(r, Json.str(user, "mobilePhoneNumber"));
				return token(r.store, user, "rebind");
			}
		});

		server.route("PUT /1.1/bindNewMobilePhone", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String phone = required(r, "mobilePhoneNumber");
				useToken(r, user, "rebind");
				if (byPhone(r.store, phone) != null) {
					throw ApiError.refuse(PHONE_TAKEN, "该手机号已注册");
				}
				useSmsCode(r, phone);
				r.store.table("tokens").remove(r.field("token"));
				user.addProperty("mobilePhoneNumber", phone);
				return new JsonObject();
			}
		});

		server.route("POST /1.1/requestPayCodeSmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				r.store.sendSmsCode(Json.str(ownPhone(r), "mobilePhoneNumber"));
				return new JsonObject();
			}
		});

		// the code sent for the pay password gives a token for my/payCode
		server.route("POST /1.1/verifySmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = ownPhone(r);
				useSmsCode(r, Json.str(user, "mobilePhoneNumber"));
				return token(r.store, user, "payCode");
			}
		});

		server.route("PUT /1.1/my/payCode", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String payCode = r.field("payCode");
				useToken(r, user, "payCode");
				if (payCode == null || !payCode.matches("\\d{6}")) {
					throw ApiError.refuse(MISSING, "支付密码须为6位数字");
				}
				r.store.table("tokens").remove(r.field("token"));
				user.addProperty("payCode", payCode);
				return new JsonObject();
			}
		});

		server.route("POST /1.1/requestPasswordResetBySmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				String phone = required(r, "mobilePhoneNumber");
				if (byPhone(r.store, phone) == null) {
					throw ApiError.refuse(PHONE_UNKNOWN, "该手机号尚未注册");
				}
				r.store.sendSmsCode(phone);
				return new JsonObject();
			}
		});

		server.route("PUT /1.1/resetPasswordBySmsCode", new ShopServer.Route() {
			public Object handle(Request r) {
				String phone = required(r, "mobilePhoneNumber");
				String password = required(r, "password");
				JsonObject user = byPhone(r.store, phone);
				if (user == null) {
					throw ApiError.refuse(PHONE_UNKNOWN, "该手机号尚未注册");
				}
				useSmsCode(r, phone);
				user.addProperty("password", password);
				return new JsonObject();
			}
		});

		// the old token stops working; the reply carries the new one
		server.route("PUT /1.1/changePassword", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String newPassword = required(r, "newPassword");
				if (!Json.str(user, "password").equals(r.field("oldPassword"))) {
					throw ApiError.refuse(WRONG_PASSWORD, "原密码错误");
				}
				user.addProperty("password", newPassword);
				r.store.sessions.remove(r.token());
				JsonObject reply = new JsonObject();
				reply.addProperty("sessionToken", r.store.login(Json.str(user, "id")));
				return reply;
			}
		});

		server.route("GET /1.1/info", new ShopServer.Route() {
			public Object handle(Request r) {
				return loginView(r.store, r.requireUser(), r.token(), false);
			}
		});

		// an empty headimage keeps the old head
		server.route("PUT /1.1/my/info", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject user = r.requireUser();
				String nickname = r.field("nickname");
				String gender = r.field("gender");
				String head = r.field("headimage");
				if (nickname != null && !nickname.trim().isEmpty()) {
					user.addProperty("nickname", nickname.trim());
				}
				if (gender != null) {
					user.addProperty("gender", gender);
				}
				if (head != null && !head.isEmpty()) {
					user.addProperty("head", head);
				}
				return loginView(r.store, user, r.token(), false);
			}
		});
	}

	/** The user whose phone number (= user name) this is, or null. */
	public static JsonObject byPhone(Store store, String phone) {
		if (phone != null) {
			for (JsonObject user : store.table("users").values()) {
				if (phone.equals(Json.str(user, "mobilePhoneNumber"))) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * The Login reply: the user (unionid only when WeChat is bound) with the session token, the
	 * user's addresses and shops (as MyShopInfo2 objects, or as id strings when shopIds is set, as
	 * registration answers).
	 */
	public static JsonObject loginView(Store store, JsonObject user, String token, boolean shopIds) {
		String id = Json.str(user, "id");
		JsonObject o = Json.pick(user, "id", "mobilePhoneNumber", "nickname", "head", "gender", "hxid", "hxpwd");
		if (!"".equals(Json.str(user, "unionid"))) {
			o.add("unionid", user.get("unionid"));
		}
		o.addProperty("sessionToken", token);
		o.addProperty("username", Json.str(user, "mobilePhoneNumber"));
		JsonArray addresses = new JsonArray();
		for (JsonObject a : store.table("addresses").values()) {
			if (id.equals(Json.str(a, "userId"))) {
				addresses.add(Json.pick(a, "id", "name", "contact", "province", "city", "area", "place", "cityCode", "isActive"));
			}
		}
		o.add("address", addresses);
		JsonArray shops = new JsonArray();
		for (JsonObject s : store.table("shops").values()) {
			if (id.equals(Json.str(s, "ownerId"))) {
				if (shopIds) {
					shops.add(Json.str(s, "id"));
				} else {
					shops.add(Json.pick(s, "id", "status", "shopType", "logo", "album", "category", "categoryName", "name",
							"contacts", "cityCode", "address", "shopUrl", "desc"));
				}
			}
		}
		o.add("shops", shops);
		return o;
	}

	/** A body field that must be present and not blank; refuses with 4100 otherwise. */
	static String required(Request r, String name) {
		String value = r.field(name);
		if (value == null || value.trim().isEmpty()) {
			throw ApiError.refuse(MISSING, "缺少 " + name);
		}
		return value;
	}

	/** Checks the SMS code of the body against the last one sent to the phone, and spends it. */
	static void useSmsCode(Request r, String phone) {
		if (!r.store.checkSmsCode(phone, r.field("smsCode"))) {
			throw ApiError.refuse(WRONG_CODE, "验证码错误");
		}
		r.store.smsCodes.remove(phone);
	}

	/** Creates the user with a session: the registration reply, its shops as a list of ids. */
	static JsonObject newUser(Store store, String phone, String password) {
		JsonObject user = new JsonObject();
		String id = store.newId();
		user.addProperty("id", id);
		user.addProperty("mobilePhoneNumber", phone);
		user.addProperty("password", password);
		user.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
		user.addProperty("head", "");
		user.addProperty("gender", "");
		user.addProperty("unionid", "");
		user.addProperty("hxid", "hx" + id);
		user.addProperty("hxpwd", store.secret().substring(0, 12));
		user.addProperty("payCode", "");
		user.addProperty("balance", "0.00");
		user.addProperty("giftCard", "0.00");
		user.addProperty("dateCreated", store.now());
		user.add("cart", new JsonArray());
		user.add("favProducts", new JsonArray());
		user.add("favShops", new JsonArray());
		user.add("favEvents", new JsonArray());
		store.insert("users", user);
		return loginView(store, user, store.login(id), true);
	}

	/** Refuses a unionid that another user than self has bound. */
	static void freeUnionid(Store store, String unionid, JsonObject self) {
		for (JsonObject user : store.table("users").values()) {
			if (user != self && unionid.equals(Json.str(user, "unionid"))) {
				throw ApiError.refuse(WECHAT_TAKEN, "该微信已绑定其他账号");
			}
		}
	}

	/** Binds the body's WeChat account; its head picture becomes the user's if there is none. */
	static void wechat(Request r, JsonObject user) {
		user.addProperty("unionid", r.field("unionid"));
		String head = r.field("headimgurl");
		if ("".equals(Json.str(user, "head")) && head != null) {
			user.addProperty("head", head);
		}
	}

	/** The session's user, when the body names the user's own phone. */
	static JsonObject ownPhone(Request r) {
		JsonObject user = r.requireUser();
		if (!Json.str(user, "mobilePhoneNumber").equals(r.field("mobilePhoneNumber"))) {
			throw ApiError.refuse(PHONE_UNKNOWN, "不是您绑定的手机号");
		}
		return user;
	}

	/** {"token"}: a one-time token of the user for the next step of purpose. */
	static JsonObject token(Store store, JsonObject user, String purpose) {
		JsonObject t = new JsonObject();
		t.addProperty("id", store.secret());
		t.addProperty("userId", Json.str(user, "id"));
		t.addProperty("purpose", purpose);
		store.insert("tokens", t);
		JsonObject reply = new JsonObject();
		reply.add("token", t.get("id"));
		return reply;
	}

	/** Refuses unless the body's token was given to the user for purpose. */
	static void useToken(Request r, JsonObject user, String purpose) {
		JsonObject t = r.store.get("tokens", r.field("token"));
		if (t == null || !purpose.equals(Json.str(t, "purpose")) || !Json.str(user, "id").equals(Json.str(t, "userId"))) {
			throw ApiError.refuse(BAD_TOKEN, "验证已失效，请重新获取验证码");
		}
	}
}
