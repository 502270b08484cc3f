/*
 * Stand-in for the shop's backend: the user's system messages (/messages) and order reminders
 * (/notemessages): list, mark read, delete.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi {
	static void register(ShopServer server) {
		for (final String box : new String[] { "messages", "notemessages" }) {
			// MessageInfo {id, type, content, dateCreated, readed, jumpId}, newest first
			server.route("GET /1.1/" + box, new ShopServer.Route() {
				public Object handle(Request r) {
					String user = Json.str(r.requireUser(), "id");
					List<JsonObject> rows = new ArrayList<JsonObject>();
					for (JsonObject m : PostApi.byLong(r.store.table("messages").values(), "dateCreated")) {
						if (box.equals(Json.str(m, "box")) && user.equals(Json.str(m, "userId"))) {
							rows.add(Json.pick(m, "id", "type", "content", "dateCreated", "readed", "jumpId"));
						}
					}
					return Json.results(PostApi.page(rows, r.queryInt("offset", 0), r.queryInt("max", 10)));
				}
			});

			server.route("PUT /1.1/" + box + "/{id}/read", new ShopServer.Route() {
				public Object handle(Request r) {
					mine(r, box).addProperty("readed", true);
					return new JsonObject();
				}
			});

			server.route("DELETE /1.1/" + box + "/{id}", new ShopServer.Route() {
				public Object handle(Request r) {
					r.store.table("messages").remove(Json.str(mine(r, box), "id"));
					return new JsonObject();
				}
			});
		}
	}

	/** The user's message of the box named by the path's id; 404 for anyone else's. */
	static JsonObject mine(Request r, String box) {
		JsonObject m = r.store.need("messages", r.param("id"));
		if (!box.equals(Json.str(m, "box")) || !Json.str(r.requireUser(), "id").equals(Json.str(m, "userId"))) {
			throw ApiError.notFound("message " + r.param("id") + " not found");
		}
		return m;
	}
}
