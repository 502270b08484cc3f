/*
 * Stand-in for the shop's backend: image upload (multipart POST /1.1/images) and the files it
 * keeps, served back by GET /files/{name} (an "@..." resize suffix is ignored).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileApi {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

	static void register(ShopServer server) {
		// keeps every file part, in order (a form without files gets an empty list, as a post of
		// goods only sends); answers UploadUrl {code:"0", results:[{url}]}
		server.route("POST /1.1/images", new ShopServer.Route() {
			public Object handle(Request r) {
				r.requireUser();
				String contentType = r.header("Content-Type");
				Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
				if (!m.find()) {
					throw ApiError.refuse("400", "请以 multipart/form-data 上传");
				}
				byte[] b = r.bytes();
				byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
				JsonArray results = new JsonArray();
				// the first delimiter has no CRLF before it
				int pos = indexOf(b, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
				while (pos >= 0) {
					int start = pos + delimiter.length - 2;
					if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
						break;
					}
					int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
					int next = headerEnd < 0 ? -1 : indexOf(b, delimiter, headerEnd + 4);
					if (next < 0) {
						break;
					}
					String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
					Matcher name = FILENAME.matcher(headers);
					if (name.find()) {
						Matcher type = TYPE.matcher(headers);
						String url = r.store.putFile(Arrays.copyOfRange(b, headerEnd + 4, next), name.group(1),
								type.find() && type.group(1).startsWith("image/") ? type.group(1) : null);
						JsonObject item = new JsonObject();
						item.addProperty("url", url);
						results.add(item);
					}
					pos = next + 2;
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("code", "0");
				reply.add("results", results);
				return reply;
			}
		});

		server.route("GET /files/{name}", new ShopServer.Route() {
			public Object handle(Request r) {
				String name = r.param("name");
				int at = name.indexOf('@');
				ShopServer.Bytes file = r.store.files.get(at < 0 ? name : name.substring(0, at));
				if (file == null) {
					throw ApiError.notFound("no file " + name);
				}
				return file;
			}
		});
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
