/*
 * Stand-in for the shop's backend: shop posts ("activities"), events, the city's Find feed,
 * likes, event follows and the comments on posts and events.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PostApi {
	/** How many of the newest comments a post's detail carries. */
	static final int LAST_COMMENTS = 3;

	static void register(ShopServer server) {
		// the shop's own posts, newest first: Dongtai {id,title,note,image,dateCreated,praiseCount,cmtCount}
		server.route("GET /1.1/shops/{id}/activities", new ShopServer.Route() {
			public Object handle(Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject a : byLong(r.store.table("activities").values(), "dateCreated")) {
					if (r.param("id").equals(Json.str(a, "shopId"))) {
						JsonObject row = Json.pick(a, "id", "title", "note", "image", "location", "dateCreated");
						row.addProperty("praiseCount", String.valueOf(a.getAsJsonArray("praisedBy").size()));
						row.addProperty("isPraised", praised(r, a));
						row.addProperty("cmtCount", String.valueOf(comments(r.store, "activity", Json.str(a, "id")).size()));
						rows.add(row);
					}
				}
				return Json.results(page(rows, r.queryInt("offset", 0), r.queryInt("max", 20)));
			}
		});

		server.route("POST /1.1/shops/{id}/activities", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject shop = r.store.need("shops", r.param("id"));
				ownerOf(r, shop);
				JsonObject a = new JsonObject();
				a.addProperty("shopId", Json.str(shop, "id"));
				a.add("praisedBy", new JsonArray());
				a.addProperty("dateCreated", r.store.now());
				fill(r, a);
				r.store.insert("activities", a);
				a.addProperty("url", r.store.origin + "/activity/" + Json.str(a, "id"));
				return Json.pick(a, "id");
			}
		});

		server.route("GET /1.1/activities/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject a = r.store.need("activities", r.param("id"));
				JsonObject o = feedView(r, a);
				o.addProperty("url", Json.str(a, "url"));
				JsonArray items = new JsonArray();
				for (JsonElement e : a.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject().deepCopy();
					JsonObject product = r.store.get("products", Json.str(item, "id"));
					if ("product".equals(Json.str(item, "type")) && product != null) {
						item.addProperty("name", Json.str(product, "name"));
						item.addProperty("image", product.getAsJsonArray("images").get(0).getAsString());
						item.addProperty("price", Json.str(product.getAsJsonArray("series").get(0).getAsJsonObject(), "price"));
					}
					items.add(item);
				}
				o.add("items", items);
				List<JsonObject> last = comments(r.store, "activity", r.param("id"));
				JsonArray lastComment = new JsonArray();
				for (JsonObject c : commentViews(r, page(last, 0, LAST_COMMENTS))) {
					lastComment.add(c);
				}
				o.add("lastComment", lastComment);
				return o;
			}
		});

		server.route("PUT /1.1/activities/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject a = r.store.need("activities", r.param("id"));
				ownerOf(r, r.store.need("shops", Json.str(a, "shopId")));
				fill(r, a);
				return new JsonObject();
			}
		});

		server.route("DELETE /1.1/activities/{id}", new ShopServer.Route() {
			public Object handle(Request r) {
				JsonObject a = r.store.need("activities", r.param("id"));
				ownerOf(r, r.store.need("shops", Json.str(a, "shopId")));
				r.store.table("activities").remove(r.param("id"));
				r.store.table("comments").values().removeAll(comments(r.store, "activity", r.param("id")));
				return new JsonObject();
			}
		});

		// the Find feed: the city's events and posts, newest change first, paged down by lastUpdated
		server.route("GET /1.1/activities", new ShopServer.Route() {
			public Object handle(Request r) {
				String city = r.query("city");
				List<JsonObject> all = new ArrayList<JsonObject>(r.store.table("events").values());
				all.addAll(r.store.table("activities").values());
				long before = Long.MAX_VALUE;
				if ("down".equals(r.query("dir"))) {
					try {
						before = Long.parseLong(r.query("ts"));
					} catch (RuntimeException e) {
						before = Long.MIN_VALUE;
					}
				}
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : byLong(all, "lastUpdated")) {
					// an event has its own city; a post is in its shop's
					boolean event = o.has("cityCode");
					String code = event ? Json.str(o, "cityCode") : Json.str(r.store.get("shops", Json.str(o, "shopId")), "cityCode");
					if (city == null || city.length() < 4 || code == null || !code.startsWith(city.substring(0, 4))
							|| o.get("lastUpdated").getAsLong() >= before) {
						continue;
					}
					JsonObject row = new JsonObject();
					row.addProperty("type", event ? "event" : "activity");
					if (event) {
						JsonObject info = new JsonObject();
						info.add("event", eventView(r, o));
						row.add("info", info);
					} else {
						row.add("info", feedView(r, o));
					}
					rows.add(row);
				}
				return Json.results(page(rows, 0, r.queryInt("max", 10)));
			}
		});

		for (final String kind : new String[] { "activities", "events" }) {
			final String type = kind.equals("events") ? "event" : "activity";
			for (final boolean on : new boolean[] { true, false }) {
				server.route("PUT /1.1/" + kind + "/{id}/" + (on ? "praise" : "unpraise"), new ShopServer.Route() {
					public Object handle(Request r) {
						String user = Json.str(r.requireUser(), "id");
						JsonArray praisedBy = r.store.need(kind, r.param("id")).getAsJsonArray("praisedBy");
						praisedBy.remove(new JsonPrimitive(user));
						if (on) {
							praisedBy.add(user);
						}
						return new JsonObject();
					}
				});
			}

			// newest first; dir=up: newer than the comment offset, dir=down: older than it
			server.route("GET /1.1/" + kind + "/{id}/listcomments", new ShopServer.Route() {
				public Object handle(Request r) {
					r.store.need(kind, r.param("id"));
					String dir = r.query("dir");
					long offset = -1;
					if (dir != null) {
						try {
							offset = Long.parseLong(r.query("offset"));
						} catch (RuntimeException e) {
							return Json.results(new ArrayList<JsonObject>());
						}
					}
					List<JsonObject> rows = new ArrayList<JsonObject>();
					for (JsonObject c : comments(r.store, type, r.param("id"))) {
						long id = Long.parseLong(Json.str(c, "id"));
						if (dir == null || ("up".equals(dir) && id > offset) || ("down".equals(dir) && id < offset)) {
							rows.add(c);
						}
					}
					int max = r.queryInt("max", 20);
					// the newer page is the one right above the offset
					List<JsonObject> page = "up".equals(dir) ? rows.subList(Math.max(0, rows.size() - max), rows.size()) : page(rows, 0, max);
					return Json.results(commentViews(r, page));
				}
			});

			server.route("POST /1.1/" + kind + "/{id}/addcomments", new ShopServer.Route() {
				public Object handle(Request r) {
					JsonObject user = r.requireUser();
					r.store.need(kind, r.param("id"));
					String content = r.field("content");
					if (content == null || content.trim().isEmpty()) {
						throw ApiError.refuse("4100", "评论内容不能为空");
					}
					JsonObject c = new JsonObject();
					c.addProperty("targetType", type);
					c.addProperty("targetId", r.param("id"));
					c.addProperty("userId", Json.str(user, "id"));
					c.addProperty("content", content);
					c.addProperty("date", r.store.now());
					r.store.insert("comments", c);
					return commentViews(r, Collections.singletonList(c)).get(0);
				}
			});

			server.route("DELETE /1.1/" + kind + "/{id}/comments/{cid}", new ShopServer.Route() {
				public Object handle(Request r) {
					JsonObject c = r.store.need("comments", r.param("cid"));
					if (!r.param("id").equals(Json.str(c, "targetId")) || !type.equals(Json.str(c, "targetType"))) {
						throw ApiError.notFound("comment " + r.param("cid") + " not found");
					}
					if (!Json.str(r.requireUser(), "id").equals(Json.str(c, "userId"))) {
						throw ApiError.refuse("4300", "只能删除自己的评论");
					}
					r.store.table("comments").remove(r.param("cid"));
					return new JsonObject();
				}
			});
		}

		for (final boolean on : new boolean[] { true, false }) {
			server.route("PUT /1.1/events/{id}/" + (on ? "collect" : "uncollect"), new ShopServer.Route() {
				public Object handle(Request r) {
					JsonArray fav = r.requireUser().getAsJsonArray("favEvents");
					String id = Json.str(r.store.need("events", r.param("id")), "id");
					fav.remove(new JsonPrimitive(id));
					if (on) {
						fav.add(id);
					}
					return new JsonObject();
				}
			});
		}
	}

	/** Refuses unless the session's user owns the shop. */
	static void ownerOf(Request r, JsonObject shop) {
		if (!Json.str(r.requireUser(), "id").equals(Json.str(shop, "ownerId"))) {
			throw new ApiError(403, "403", "不是您的店铺");
		}
	}

	/** Takes a post's fields from the body; a post needs a cover and a title. */
	static void fill(Request r, JsonObject a) {
		String image = r.field("image");
		String title = r.field("title");
		if (image == null || image.trim().isEmpty() || title == null || title.trim().isEmpty()) {
			throw ApiError.refuse("4100", "动态需要封面图和标题");
		}
		for (String key : new String[] { "image", "title", "note", "location", "longitude", "latitude" }) {
			if (r.body().has(key)) {
				a.add(key, r.body().get(key));
			}
		}
		JsonArray items = new JsonArray();
		if (r.body().get("items") instanceof JsonArray) {
			for (JsonElement e : r.body().getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				items.add(Json.pick(item, "type", "image".equals(Json.str(item, "type")) ? "url" : "id"));
			}
		}
		a.add("items", items);
		a.addProperty("lastUpdated", r.store.now());
	}

	/** A post as the feed and the detail show it, with the caller's like. */
	static JsonObject feedView(Request r, JsonObject a) {
		JsonObject o = Json.pick(a, "id", "shopId", "title", "note", "image", "location", "dateCreated", "lastUpdated");
		JsonObject shop = r.store.get("shops", Json.str(a, "shopId"));
		o.addProperty("shopName", Json.str(shop, "name"));
		o.addProperty("shopLogo", Json.str(shop, "logo"));
		o.addProperty("praiseCount", String.valueOf(a.getAsJsonArray("praisedBy").size()));
		o.addProperty("isPraised", praised(r, a));
		o.addProperty("cmtCount", String.valueOf(comments(r.store, "activity", Json.str(a, "id")).size()));
		return o;
	}

	static JsonObject eventView(Request r, JsonObject e) {
		JsonObject o = Json.pick(e, "id", "title", "detail", "image", "address", "url", "dateCreated", "lastUpdated");
		o.addProperty("praise", String.valueOf(e.getAsJsonArray("praisedBy").size()));
		o.addProperty("isPraised", praised(r, e));
		o.addProperty("cmtCount", String.valueOf(comments(r.store, "event", Json.str(e, "id")).size()));
		return o;
	}

	static String praised(Request r, JsonObject o) {
		JsonObject user = r.user();
		return user != null && Json.contains(o.getAsJsonArray("praisedBy"), Json.str(user, "id")) ? "1" : "0";
	}

	/** The comments on a post or event, newest first. */
	static List<JsonObject> comments(Store store, String type, String targetId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : store.table("comments").values()) {
			if (type.equals(Json.str(c, "targetType")) && targetId.equals(Json.str(c, "targetId"))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(Json.str(b, "id")), Long.parseLong(Json.str(a, "id")));
			}
		});
		return list;
	}

	/** CommentData {id, content, date, head, nickname, isMyCmt}. */
	static List<JsonObject> commentViews(Request r, List<JsonObject> comments) {
		JsonObject me = r.user();
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			JsonObject o = Json.pick(c, "id", "content", "date");
			JsonObject user = r.store.get("users", Json.str(c, "userId"));
			o.addProperty("head", Json.str(user, "head"));
			o.addProperty("nickname", Json.str(user, "nickname"));
			o.addProperty("isMyCmt", me != null && Json.str(me, "id").equals(Json.str(c, "userId")) ? "1" : "0");
			views.add(o);
		}
		return views;
	}

	/** The rows sorted by a time member, largest first. */
	static List<JsonObject> byLong(java.util.Collection<JsonObject> rows, final String key) {
		List<JsonObject> list = new ArrayList<JsonObject>(rows);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
			}
		});
		return list;
	}

	static <T> List<T> page(List<T> rows, int offset, int max) {
		int from = Math.min(Math.max(offset, 0), rows.size());
		return rows.subList(from, Math.min(rows.size(), from + Math.max(max, 0)));
	}
}
