/*
 * Routes every backend call through open, which rewrites the address with targetUrl and asciiUrl,
 * sets timeouts and attaches the session token; request, the upload method and the image methods
 * then send on and read that connection. Text calls end in readResult, which turns any HTTP answer
 * into a RestResult, and the Activity overloads pass that result through showRefusal before
 * returning it. Image calls use fetchBytes and BitmapFactory, reading the picture's bounds first
 * to choose a power-of-two sample size. The shared instance has no fields, so per-request state
 * comes only from the system property and the stored token, both read on every call.
 */
package com.pelrira.toomao.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.constant.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All requests to the shop backend (HttpURLConnection, blocking: call it off the UI thread).
 * <ul>
 * <li>When the system property {@value #ORIGIN_PROPERTY} holds an origin (e.g.
 * "http://127.0.0.1:41234"), every request goes there instead of its URL's own scheme, host and
 * port; path and query are kept.</li>
 * <li>The session token stored under "sessionToken" travels in the header {@value #TOKEN_HEADER}
 * on every request when it is set.</li>
 * <li>Bodies are JSON text. An answer with any status comes back as a RestResult with the body
 * (the error body for 4xx/5xx); no answer at all gives code -1.</li>
 * <li>The calls that take an Activity show a refused request's message themselves: on HTTP 400
 * the body's "error" text is toasted on the UI thread, so their callers only close dialogs.</li>
 * </ul>
 */
public class HttpDownloader {

	public static final String ORIGIN_PROPERTY = "backend.origin";
	public static final String TOKEN_HEADER = "X-Session-Token";

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Marks the part boundaries of the upload form; by the multipart rules it must not occur
	 * inside any uploaded file's bytes.
	 */
	private static final String BOUNDARY = "----toomaoFormBoundary7MA4YWxkTrZu0gW";

	private static HttpDownloader instance;

	/**
	 * Lazily created under the class lock; every caller shares this one object.
	 */
	public static synchronized HttpDownloader Instance() {
		if (instance == null) {
			instance = new HttpDownloader();
		}
		return instance;
	}

	public RestResult httpGet(String url) {
		return request("GET", url, null);
	}

	/**
	 * Without an Activity, a 400 comes back silently, and the caller must show any error itself.
	 */
	public RestResult httpClientPost(String url, String body) {
		return request("POST", url, body);
	}

	public RestResult httpClientPost(String url, String body, Activity activity) {
		return showRefusal(request("POST", url, body), activity);
	}

	public RestResult httpClientPut(String url, String body) {
		return request("PUT", url, body);
	}

	public RestResult httpClientPut(String url, String body, Activity activity) {
		return showRefusal(request("PUT", url, body), activity);
	}

	public RestResult httpClientDelete(String url, Activity activity) {
		return showRefusal(request("DELETE", url, null), activity);
	}

	/**
	 * Uploads local image files in one multipart/form-data POST to Constant.uploadImgUrl, one part
	 * named "file" per path, in order. The server answers {"code":"0","results":[{"url"}..]} with
	 * one url per file in the same order.
	 */
	public RestResult httpPostUploadFiles(ArrayList<String> localPaths, Activity activity) {
		// The whole form is built in memory first so that its exact length is known; a file that
		// cannot be opened or read ends the call with code -1 before anything is sent.
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream form = new ByteArrayOutputStream();
			for (String path : localPaths) {
				File file = new File(path);
				// The file name goes into the part header as it is, and its content type is
				// guessed from the extension.
				String head = "--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + contentType(file.getName()) + "\r\n\r\n";
				form.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, form);
				} finally {
					in.close();
				}
				// CRLF closes each part's data before the next boundary line.
				form.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends in "--"; an empty list sends only this line.
			form.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			byte[] bytes = form.toByteArray();

			conn = open(Constant.uploadImgUrl);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setDoOutput(true);
			// Must be set before getOutputStream; it sends a Content-Length header instead of
			// chunked transfer.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return showRefusal(readResult(conn), activity);
		} catch (IOException e) {
			return new RestResult(-1, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The picture at url scaled to w x h, or null when it cannot be fetched or decoded.
	 */
	public Bitmap getBitmap(String url, int w, int h) {
		byte[] data = fetchBytes(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the picture's header to fill outWidth and outHeight; no
		// pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Example: a 1000x800 picture with w=200, h=150 gives sample 2 (500>=200, 400>=150), then
		// 4 (250>=200, 200>=150), and stops at 8 (125<200), so it decodes at 250x200.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null) {
			return null;
		}
		// Scales to exactly w x h, so the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The size of the picture at url as Strings under "width" and "height"; w and h are answered
	 * when the picture cannot be fetched or read.
	 */
	public HashMap<String, Object> getBitmapSize(String url, int w, int h) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		int width = w;
		int height = h;
		byte[] data = fetchBytes(url);
		if (data != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// A failed bounds decode leaves outWidth and outHeight at -1, so w and h are kept as
			// the answer.
			if (opts.outWidth > 0 && opts.outHeight > 0) {
				width = opts.outWidth;
				height = opts.outHeight;
			}
		}
		map.put("width", String.valueOf(width));
		map.put("height", String.valueOf(height));
		return map;
	}

	/**
	 * The picture at url decoded no wider than the screen, under "bitmap" (null when it cannot be
	 * fetched), with its size as Strings under "width" and "height".
	 */
	public Map<String, Object> getResizeBitmapSize(String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] data = fetchBytes(url);
		Bitmap bitmap = null;
		if (data != null) {
			int maxWidth = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Example: a 3000-wide picture on a 720-pixel screen doubles the sample while 3000,
			// 1500 and 750 exceed 720, giving sample 8 and a width of 375.
			while (opts.outWidth / sample > maxWidth) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		// The "bitmap" key is always present; "width" and "height" are added only when decoding
		// succeeded.
		map.put("bitmap", bitmap);
		if (bitmap != null) {
			map.put("width", String.valueOf(bitmap.getWidth()));
			map.put("height", String.valueOf(bitmap.getHeight()));
		}
		return map;
	}

	/**
	 * The address a request for url really goes to: the configured origin with url's path and
	 * query, or url itself when no origin is configured.
	 */
	public static String targetUrl(String url) throws MalformedURLException {
		String origin = System.getProperty(ORIGIN_PROPERTY);
		if (origin == null || origin.length() == 0) {
			return url;
		}
		// getFile returns the path plus the query and drops any fragment; a malformed url throws
		// MalformedURLException, an IOException that the callers turn into code -1.
		URL u = new URL(url);
		// The trailing slash is removed so that the path's own leading slash is not doubled.
		if (origin.endsWith("/")) {
			origin = origin.substring(0, origin.length() - 1);
		}
		return origin + u.getFile();
	}

	private RestResult request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			// GET and DELETE pass a null body, so they send neither a Content-Type header nor an
			// output stream.
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			return readResult(conn);
		} catch (IOException e) {
			return new RestResult(-1, null);
		} finally {
			// Disconnecting in finally releases the connection on both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		// The origin is swapped in first and only then is the whole address made ASCII; opening
		// does not yet contact the server.
		HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(targetUrl(url))).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		// The token is read on every open, so a login or logout takes effect on the next request;
		// image fetches carry it too.
		String token = MyApplication.getApplicationInstance().sp.getValue(Constant.sp_sessionToken);
		if (token != null) {
			conn.setRequestProperty(TOKEN_HEADER, token);
		}
		return conn;
	}

	/**
	 * The url with its characters outside ASCII percent-encoded as UTF-8, as Android's HTTP stack
	 * sends them (the app puts e.g. a category name into a query as it is).
	 */
	private static String asciiUrl(String url) throws IOException {
		StringBuilder b = new StringBuilder();
		// Stepping by code points keeps a surrogate pair together, so it is encoded as one
		// four-byte UTF-8 character; for example, "é" becomes "%C3%A9".
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			String c = url.substring(i, url.offsetByCodePoints(i, 1));
			// ASCII characters, including ?, &, = and %, pass through unchanged, so parts that are
			// already encoded are not encoded twice.
			b.append(c.charAt(0) < 0x80 ? c : URLEncoder.encode(c, "UTF-8"));
		}
		return b.toString();
	}

	private RestResult readResult(HttpURLConnection conn) throws IOException {
		// Throws IOException when no answer arrives, which the caller reports as code -1.
		int code = conn.getResponseCode();
		// For statuses of 400 and above the error stream is read; it can be null, and then the
		// body is "" rather than null.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String text = "";
		if (in != null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				copy(in, buf);
			} finally {
				in.close();
			}
			// Always decoded as UTF-8, whatever charset the response declares.
			text = buf.toString("UTF-8");
		}
		return new RestResult(code, text);
	}

	private byte[] fetchBytes(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Only a 200 counts; any other status is treated like a failure and gives null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				copy(in, buf);
			} finally {
				in.close();
			}
			return buf.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * On a 400 whose JSON body carries "error", toasts that text on the activity's UI thread.
	 */
	private RestResult showRefusal(RestResult result, final Activity activity) {
		// Only a 400 is shown; other 4xx and 5xx answers are returned without a message.
		if (result.getCode() == 400 && activity != null && result.getBody() != null) {
			try {
				// With null as the fallback, a body without "error" gives null, and nothing is
				// shown.
				final String error = new JSONObject(result.getBody()).optString("error", null);
				if (error != null && error.length() > 0) {
					// These calls run off the UI thread, and a Toast must be shown from the UI
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// not a JSON body: nothing to show
			}
		}
		return result;
	}

	private static String contentType(String name) {
		// Lowercasing makes the extension match case-insensitive; unknown extensions fall back to
		// a generic binary type.
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; neither stream is closed here, because the
		// callers close them in finally.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
