/*
 * Classifies a URL for in-app routing, returning a map whose key names the destination. parse
 * filters by scheme and host, splits the path into segments and matches them against a fixed set
 * of routes. It reads the "v" and "type" query values through parseQuery, falling back to VERSION
 * and ORDER_TYPE. A URL it cannot route comes back under "unknow", "link" or "invalid", with the
 * original URL as the value.
 */
package com.pelrira.toomao.square.adapter;

import com.pelrira.toomao.common.Common;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchemeParser {
    /**
     * Default for the "version" entry when the query has no non-empty v.
     */
    static String VERSION = "1";
    /**
     * Default for the "type" entry of the order route when Common.isEmpty reports the query's type
     * as empty.
     */
    static String ORDER_TYPE = "0";

    public static Map<String, String> parse(String url) {
        StringBuilder cache = new StringBuilder();
        Map<String, String> result = new HashMap<String, String>();
        try {
            URI uri = new URI(url);

            String scheme = uri.getScheme();
            // A URI with no scheme, such as "square", has a null scheme and also lands here.
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                result.put("unknow", url);
                cache.append("unknown").append(":").append(url);
                return result;
            }

            // A URI with no parsable host, such as "http:/x", is returned as "link".
            String host = uri.getHost();
            // The host must end in ".toomao.com" in any case, with at least one character before
            // it: "m.TooMao.com" passes, "toomao.com" does not.
            if (host == null || !host.matches("(?i).+\\.toomao\\.com$")) {
                result.put("link", url);
                cache.append("link").append(":").append(url);
                return result;
            }

            String path = uri.getPath();
            // The leading slash yields an empty first segment and trailing empty strings are
            // dropped. So "/shop/goods/42" gives ["", "shop", "goods", "42"] of length 4, and
            // "/square/" still has length 2.
            String[] path_segs = path.split("/");
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String version = query.get("v");
            String orderType = query.get("type");

            if (version == null || version.isEmpty()) {
                version = VERSION;
            }

            if (Common.getInstance().isEmpty(orderType)) {
                orderType = ORDER_TYPE;
            }

            if (path_segs.length == 2 && path_segs[1].equals("square")) {
                // Routes without an argument map to null, so callers must test them with
                // containsKey rather than get.
                result.put("square", null);
                result.put("version", version);

            } else if (path_segs.length == 2 && path_segs[1].equals("cart")) {
                result.put("cart", null);
                result.put("version", version);

            } else if (path_segs.length == 2 && path_segs[1].equals("discover")) {
                result.put("discover", null);
                result.put("version", version);

            } else if (path_segs.length == 3 && path_segs[1].equals("mine") && path_segs[2].equals("order")) {
                result.put("order", null);
                result.put("version", version);
                result.put("type", orderType);

            } else if (path_segs.length == 3 && path_segs[1].equals("shop") && path_segs[2].matches("\\w+")) {
                // Shop ids must be word characters only; "/shop/a-b" matches no route and returns
                // "link".
                cache.append("shop").append(":").append(path_segs[2]).append(":").append(version);
                result.put("shop", path_segs[2]);
                result.put("version", version);

            } else if (path_segs.length == 4 && path_segs[1].equals("mine") && path_segs[2].equals("money") && path_segs[3].equals("coupons")) {
                result.put("coupons", null);
                result.put("version", version);

            } else if (path_segs.length == 4 && path_segs[1].equals("shop") && path_segs[2].equals("goods") && path_segs[3].matches("\\w+")) {
                result.put("product", path_segs[3]);
                result.put("version", version);
                cache.append("product").append(":").append(path_segs[3]).append(":").append(version);
            } else if (path_segs.length == 4 && path_segs[1].equals("shop") && path_segs[2].equals("goods") && path_segs[3].matches("[^/]+")) {
                // Reached only when the id has non-word characters, as in "/shop/goods/ab-12".
                // Segments never contain '/', so any non-empty id qualifies here, with the same
                // entries as the branch above.
                result.put("product", path_segs[3]);
                result.put("version", version);
                cache.append("product").append(":").append(path_segs[3]).append(":").append(version);
            } else {
                result.put("link", url);
                cache.append("link").append(":").append(url);
                return result;
            }

        } catch (URISyntaxException e) {
            // Malformed input, such as a URL containing a space, ends here with the raw string as
            // the "invalid" value.
            result.put("invalid", url);
        }

        return result;
    }

    public static Map<String, String> parseQuery(String qs) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (qs != null) {
            try {
                // The whole query is decoded before splitting, so an encoded %26 or %3D inside a
                // value also splits it, and '+' becomes a space.
                String[] pairs = URLDecoder.decode(qs, "UTF-8").split("&");
                String parts[];
                for (String pair : pairs) {
                    parts = pair.split("=", 2);
                    // Empty keys ("=x" or "&&") are skipped, a bare "flag" maps to "", and a
                    // repeated key keeps its last value.
                    if (!parts[0].isEmpty()) {
                        if (parts.length == 1)
                            result.put(parts[0], "");
                        else
                            result.put(parts[0], parts[1]);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this rethrow is not expected to run.
                throw new RuntimeException(e);
            }
        }
        return result;
    }
}
