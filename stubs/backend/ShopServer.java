/*
 * Stand-in for the shop's backend (the REST API behind every host the app names): a small working
 * server on the JDK's HttpServer, JSON with Gson, state in memory (Store), seeded from seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The backend stand-in. Routes are registered by method and path template
 * ("GET /1.1/shops/{id}"); a literal segment wins over a {parameter} wherever two templates both
 * match. A route returns a JSON value (200), a {@link Bytes} (a file), or throws {@link ApiError}.
 * The session token travels in the request header {@link #TOKEN_HEADER}.
 */
public class ShopServer {

	/** The request header that carries the session token issued at login. */
	public static final String TOKEN_HEADER = "X-Session-Token";

	/** The last server started: the one {@link #smsCode(String)} reads. */
	private static volatile ShopServer latest;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A route's work: answers one request. */
	public interface Route {
		Object handle(Request request) throws Exception;
	}

	/** A file answer (uploaded or seeded images). */
	public static class Bytes {
		final byte[] data;
		final String type;

		public Bytes(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private static class Entry {
		final String method;
		final String[] segments;
		final Route route;

		Entry(String method, String[] segments, Route route) {
			this.method = method;
			this.segments = segments;
			this.route = route;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final String origin;
	private final Store store;
	private final List<Entry> routes = new ArrayList<Entry>();

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		origin = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(origin);
		registerAreas();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** The route classes, one line per area, in alphabetical order. */
	private void registerAreas() {
		AccountApi.register(this);
		CartApi.register(this);
		CityApi.register(this);
		FileApi.register(this);
		GoodsApi.register(this);
		HomeApi.register(this);
		MeApi.register(this);
		MessageApi.register(this);
		OrderApi.register(this);
		PostApi.register(this);
		SearchApi.register(this);
		SellerApi.register(this);
		SellerOrderApi.register(this);
		WalletApi.register(this);
	}

	/** Starts a server on 127.0.0.1 at the port (0 = a free one), seeded from seed.json. */
	public static ShopServer start(int port) {
		try {
			ShopServer server = new ShopServer(port);
			server.http.start();
			latest = server;
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
		}
	}

	/** "http://127.0.0.1:port". */
	public String origin() {
		return origin;
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Puts the state back to the seed: sessions, SMS codes and uploads are dropped. */
	public void reset() {
		synchronized (store) {
			store.reset();
		}
	}

	/** The last SMS code sent to the phone by the server started last, or null. */
	public static String smsCode(String phone) {
		ShopServer server = latest;
		if (server == null) {
			return null;
		}
		synchronized (server.store) {
			return server.store.smsCodes.get(phone);
		}
	}

	/** Registers a route: spec is "METHOD /path/{param}/...". */
	public void route(String spec, Route route) {
		int space = spec.indexOf(' ');
		String method = spec.substring(0, space);
		String[] segments = split(spec.substring(space + 1));
		for (Entry e : routes) {
			if (e.method.equals(method) && java.util.Arrays.equals(e.segments, segments)) {
				throw new IllegalStateException("route registered twice: " + spec);
			}
		}
		routes.add(new Entry(method, segments, route));
	}

	static String[] split(String path) {
		String p = path;
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p.isEmpty() ? new String[0] : p.split("/", -1);
	}

	private static boolean isParam(String segment) {
		return segment.startsWith("{") && segment.endsWith("}");
	}

	private Entry find(String method, String[] segments) {
		Entry best = null;
		for (Entry e : routes) {
			if (!e.method.equals(method) || e.segments.length != segments.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < segments.length && match; i++) {
				match = isParam(e.segments[i]) || e.segments[i].equals(segments[i]);
			}
			if (match && (best == null || moreLiteral(e, best))) {
				best = e;
			}
		}
		return best;
	}

	/** True when a has a literal segment at the first place where a and b differ in kind. */
	private static boolean moreLiteral(Entry a, Entry b) {
		for (int i = 0; i < a.segments.length; i++) {
			boolean pa = isParam(a.segments[i]);
			boolean pb = isParam(b.segments[i]);
			if (pa != pb) {
				return !pa;
			}
		}
		return false;
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String method = exchange.getRequestMethod();
			String[] segments = split(exchange.getRequestURI().getRawPath());
			for (int i = 0; i < segments.length; i++) {
				segments[i] = Request.decode(segments[i]);
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Object result;
			synchronized (store) {
				Entry entry = find(method, segments);
				if (entry == null) {
					throw ApiError.notFound("no route " + method + " " + exchange.getRequestURI().getRawPath());
				}
				Request request = new Request(this, store, exchange, entry.segments, segments, body);
				result = entry.route.handle(request);
			}
			if (result instanceof Bytes) {
				out = ((Bytes) result).data;
				type = ((Bytes) result).type;
			} else {
				out = GSON.toJson(result == null ? new JsonObject() : result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiError e) {
			status = e.status;
			out = GSON.toJson(e.toJson()).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			JsonObject error = new JsonObject();
			error.addProperty("code", "500");
			error.addProperty("error", String.valueOf(e));
			out = GSON.toJson(error).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Starts the server alone: port from the first argument (default 8080); runs until killed. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ShopServer server = start(port);
		System.out.println("backend stand-in at " + server.origin());
	}
}
