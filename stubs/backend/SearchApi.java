/*
 * Stand-in for the shop's backend: the keyword search (/1.1/search) over the goods on the shelf
 * (type 0: sort "" as stored, "sale" by sales, "price" with order asc|desc) and the open shops
 * (type 1: sort "" as stored, "hot" by popularity), paged by offset and max. An empty keyword (or
 * the text "null") matches everything.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SearchApi {
	static void register(ShopServer server) {
		server.route("GET /1.1/search", new ShopServer.Route() {
			public Object handle(Request r) {
				String keyword = r.query("keyword");
				keyword = keyword == null || keyword.equals("null") ? "" : keyword.trim();
				final String sort = r.query("sort") == null ? "" : r.query("sort");
				final boolean desc = "desc".equals(r.query("order"));
				boolean shops = "1".equals(r.query("type"));
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : r.store.table(shops ? "shops" : "products").values()) {
					String text = Json.str(o, "name") + Json.str(o, "desc") + Json.str(o, shops ? "categoryName" : "tagName");
					if (!text.contains(keyword) || !Json.str(o, "status").equals(shops ? "2" : "0")) {
						continue;
					}
					JsonObject row = Json.pick(o, "id", "name");
					if (shops) {
						row.add("logo", o.get("logo"));
						row.add("hot", o.getAsJsonObject("statistic").get("hot"));
					} else {
						row.addProperty("image", GoodsApi.image(o));
						row.add("place", o.get("place"));
						row.add("totalSale", o.get("totalSale"));
						row.add("price", GoodsApi.series(o).get(0).getAsJsonObject().get("price"));
					}
					rows.add(row);
				}
				final String key = sort.equals("hot") ? "hot" : sort.equals("sale") ? "totalSale" : "price";
				if (!sort.isEmpty()) {
					Collections.sort(rows, new Comparator<JsonObject>() {
						public int compare(JsonObject a, JsonObject b) {
							int c = Double.compare(Double.parseDouble(Json.str(a, key)), Double.parseDouble(Json.str(b, key)));
							return sort.equals("price") && !desc ? c : -c;
						}
					});
				}
				int offset = Math.max(0, r.queryInt("offset", 0));
				int max = r.queryInt("max", 15);
				return Json.results(rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + max)));
			}
		});
	}
}
