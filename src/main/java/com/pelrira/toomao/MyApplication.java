/*
 * Sets up process-wide services once per launch and serves them to the screens through the static
 * instance. onCreate stores the instance first, then sets up preferences, the image loader and the
 * Geocoder. The push, share and chat SDKs start only in the process named by the chat model.
 * Location work runs locate, then geocode on a worker thread, then locationDone, which stores a
 * failure flag and posts the event for the caller's tag. Results are shared through preferences,
 * Common and the locked cityInfo map. The shop and update calls each run on their own worker
 * thread and report back through a Handler or runOnUiThread.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrira.toomao.chatbase.DemoHXSDKModel;
import com.pelrira.toomao.chatbase.HXNotifier;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveEvent;
import com.pelrira.toomao.eventbus_event.AddDongtaiLocEvent;
import com.pelrira.toomao.eventbus_event.AddressActivityEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application: preferences, image loader, screen metrics, location, the SDKs and the account
 * actions several screens share.
 */
public class MyApplication extends Application {

	/** No location fix within this time (ms) counts as a failed location. */
	private static final long LOCATION_TIMEOUT = 15000L;

	/**
	 * Set at the start of onCreate, so getApplicationInstance returns null until the application
	 * has been created.
	 */
	private static MyApplication instance;

	public SharedPreferencesHelper sp;
	public ImageLoader imageLoader;

	/** Chat service settings (debug, roster, the process the chat runs in). */
	DemoHXSDKModel hxModel;
	/** Reverse geocoding of location fixes. */
	Geocoder geocoder;

	private DisplayImageOptions imageOptions;
	private DisplayImageOptions roundImageOptions;
	private HXNotifier notifier;
	/**
	 * Bound to the main looper, so posted work and the location timeout run on the UI thread,
	 * whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** What the last location found: province, city, area, street, areaid, latitude, longitude. */
	private final HashMap<String, Object> cityInfo = new HashMap<String, Object>();

	public static MyApplication getApplicationInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = new SharedPreferencesHelper(this);
		// Nothing unread on a fresh install; the screens showing the unread dot read this key.
		if (sp.getValue("AllReaded") == null) {
			sp.putValue("AllReaded", "true");
		}
		initImageLoader();
		// Locale.CHINA asks the Geocoder for Chinese place names, which geocode later passes to
		// DbUtils by name.
		geocoder = new Geocoder(this, Locale.CHINA);

		hxModel = new DemoHXSDKModel(this);
		// Compared with the running process's name. When no entry matches, currentProcessName
		// gives null, and the SDKs are not started in this process.
		if (hxModel.getAppProcessName().equals(currentProcessName())) {
			JPushInterface.init(this);
			ShareSDK.initSDK(this);
			initChat();
		}
	}

	private String currentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, which is treated as no match.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * A chat message received while the app runs: the new-message notification counts it and the
	 * unread dot shows (the chat list clears both). A login of the account on another device sends
	 * the "logout" broadcast, on which the screen in front shows the warning.
	 */
	private void initChat() {
		notifier = new HXNotifier();
		notifier.init(this);
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				Object data = event.getData();
				// Only incoming messages count; messages the user sends raise neither a
				// notification nor the dot.
				if (data instanceof EMMessage && ((EMMessage) data).direct == EMMessage.Direct.RECEIVE) {
					notifier.onNewMsg((EMMessage) data);
					// Stored as text, like the initial "true" in onCreate.
					sp.putValue("AllReaded", "false");
					EventBus.getDefault().post(new RedPointEvent("visible"));
				}
			}
		});
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				// Only a connection conflict leads to the logout broadcast; other disconnects are
				// ignored here.
				if (error == EMError.CONNECTION_CONFLICT) {
					// Posted to the main thread. When no screen is resumed, no receiver is
					// registered, and the broadcast goes unanswered.
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendBroadcast(new Intent("logout"));
						}
					});
				}
			}
		});
	}

	private void initImageLoader() {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		roundImageOptions = new DisplayImageOptions.Builder()
				.cloneFrom(imageOptions)
				.displayer(new CircleBitmapDisplayer())
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new OriginImageDownloader(this))
				.defaultDisplayImageOptions(imageOptions)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/** Fetches images from the backend origin when one is configured (see HttpDownloader). */
	static class OriginImageDownloader extends BaseImageDownloader {
		OriginImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
			// The url is rewritten by HttpDownloader.targetUrl before the connection opens; the
			// rest of the download is the library's own.
			return super.createConnection(HttpDownloader.targetUrl(url), extra);
		}
	}

	public void displayImg(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, imageOptions);
	}

	/** The image cut to a circle (avatars, logos). */
	public void displayRoundImg(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, roundImageOptions);
	}

	/** Drops the memory-cached bitmaps of url (all sizes). */
	public void clearMomeryCache(String url) {
		if (url != null) {
			// removeFromCache drops every memory entry keyed by this url, whatever size it was
			// decoded at.
			MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
		}
	}

	/** Drops all cached images, in memory and on disk. */
	public void cleanCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	/** Downloads the splash image into the disk cache, where the launcher screen looks for it. */
	public void loadLauncherAdv(String img) {
		if (img != null && img.length() > 0) {
			// The empty listener displays nothing; the load only fills the caches switched on in
			// imageOptions.
			imageLoader.loadImage(img, imageOptions, new SimpleImageLoadingListener());
		}
	}

	public DisplayMetrics getDisPlay() {
		return getResources().getDisplayMetrics();
	}

	public int getStatusBarHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no such dimension.
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Dark (true) or light status-bar icons, where the system allows it (Android 6 and later).
	 */
	public void setStatusDark(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			// The light-status-bar flag makes the icons dark; setting with OR and clearing with
			// AND-NOT keeps the other system UI flags as they were.
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}

	/** Appended to the web pages' user agent so the pages know they run inside the app. */
	public String getUserAgent() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// unknown version: the marker goes without it
		}
		// Begins with a space so it can be appended directly to an existing user agent.
		return " " + getPackageName() + "/" + version;
	}

	/** What the last location found (keys province, city, area, street, areaid, latitude, longitude). */
	public HashMap<String, Object> getCityInfo() {
		synchronized (cityInfo) {
			// Returns a copy made under the lock, so callers never see a half-written update and
			// may change the copy freely.
			return new HashMap<String, Object>(cityInfo);
		}
	}

	/**
	 * Locates the device for a screen that waits for it now (tags "add_dongtai", "address").
	 */
	public void startLocationNow(String tag) {
		locate(tag);
	}

	/**
	 * Locates the device for the find list's refresh (tag "active_fragment").
	 */
	public void startLocation(String tag) {
		locate(tag);
	}

	/**
	 * Takes the newest last-known fix, or else asks for a fresh one (failing after
	 * LOCATION_TIMEOUT), names its place with the Geocoder, stores it and tells the screen of tag:
	 * "add_dongtai" gets AddDongtaiLocEvent("add_dongtai_success"|"add_dongtai_failed"),
	 * "address" AddressActivityEvent("success"|"failed"), "active_fragment"
	 * ActiveEvent("success"|"failed").
	 */
	private void locate(final String tag) {
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// The newest location across all enabled providers wins, compared by getTime; its
				// age is not checked.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				// A stored location is enough, and no fresh one is requested.
				geocode(tag, best);
				return;
			}
			String provider = null;
			// The network provider is preferred over GPS when both are enabled.
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			if (provider == null) {
				// With neither provider enabled, the caller is told at once.
				locationDone(tag, false);
				return;
			}
			final FixListener listener = new FixListener(tag, lm);
			// Updates arrive on the main looper, the same thread as the timeout, so FixListener's
			// done flag needs no lock.
			lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			// The timeout is 15000 ms, that is 15 s; whichever of a location or the timeout comes
			// first ends the wait.
			handler.postDelayed(listener, LOCATION_TIMEOUT);
		} catch (SecurityException e) {
			// Without the location permission the calls throw SecurityException, which is reported
			// as a failed location.
			locationDone(tag, false);
		}
	}

	/** Waits for one fix; as a Runnable it is the timeout. */
	private class FixListener implements LocationListener, Runnable {
		final String tag;
		final LocationManager lm;
		/**
		 * Set by whichever of a location or the timeout comes first; the other then returns at
		 * once, so each request ends only one way.
		 */
		boolean done;

		FixListener(String tag, LocationManager lm) {
			this.tag = tag;
			this.lm = lm;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (done) {
				return;
			}
			done = true;
			lm.removeUpdates(this);
			// Cancels the pending timeout, so it cannot later report a failure for a request that
			// succeeded.
			handler.removeCallbacks(this);
			geocode(tag, location);
		}

		@Override
		public void run() {
			if (done) {
				return;
			}
			done = true;
			// Stops the updates, so a late location cannot arrive after the failure has been
			// reported.
			lm.removeUpdates(this);
			locationDone(tag, false);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * Off the UI thread: stores the fix's coordinates, then its place names when the Geocoder
	 * answers (sp province, city, street, location_city_id and, for "address", areaid; Common
	 * province, city, area).
	 */
	private void geocode(final String tag, final Location location) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				// Coordinates are saved before geocoding, so they are kept even when naming the
				// place fails.
				sp.putValue(Constant.sp_latitude, String.valueOf(lat));
				sp.putValue(Constant.sp_longitude, String.valueOf(lng));
				sp.putValue(Constant.sp_lastLocationTime, String.valueOf(System.currentTimeMillis()));
				Address address = null;
				if (Geocoder.isPresent()) {
					try {
						// One result is enough; an IOException, such as one caused by no network,
						// counts as no address.
						List<Address> found = geocoder.getFromLocation(lat, lng, 1);
						if (found != null && !found.isEmpty()) {
							address = found.get(0);
						}
					} catch (IOException e) {
						address = null;
					}
				}
				String province = address == null ? null : address.getAdminArea();
				// When the address has no locality, the sub-admin area serves as the city.
				String city = address == null ? null
						: address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
				// Without both a province and a city, the location counts as failed, but the saved
				// coordinates remain.
				if (province == null || city == null) {
					locationDone(tag, false);
					return;
				}
				String area = address.getSubLocality() == null ? "" : address.getSubLocality();
				String street = address.getThoroughfare() == null ? "" : address.getThoroughfare();
				// Null when the city name is not in the local table, in which case the stored area
				// ids stay as they were.
				String cityId = DbUtils.getAreaIdByName(city, MyApplication.this);

				sp.putValue(Constant.sp_province, province);
				sp.putValue(Constant.sp_city, city);
				sp.putValue(Constant.sp_street, street);
				if (cityId != null) {
					sp.putValue(Constant.sp_locationAreaId, cityId);
					if ("address".equals(tag)) {
						// Only the address screen moves the chosen city to the located one; other
						// tags update only the located city id.
						sp.putValue(Constant.sp_areaid, cityId);
					}
				}
				// Common and cityInfo are updated even when no cityId was found, so cityInfo's
				// "areaid" may be null.
				Common.getInstance().setProvince(province);
				Common.getInstance().setCity(city);
				Common.getInstance().setArea(area);
				synchronized (cityInfo) {
					cityInfo.put("province", province);
					cityInfo.put("city", city);
					cityInfo.put("area", area);
					cityInfo.put("street", street);
					cityInfo.put("areaid", cityId);
					cityInfo.put("latitude", String.valueOf(lat));
					cityInfo.put("longitude", String.valueOf(lng));
				}
				// Reported from the worker thread.
				locationDone(tag, true);
			}
		});
	}

	private void locationDone(String tag, boolean success) {
		// Recorded for every tag; a tag other than the three below only sets this flag.
		sp.putValue(Constant.sp_locationFailed, success ? "false" : "true");
		if ("add_dongtai".equals(tag)) {
			EventBus.getDefault().post(new AddDongtaiLocEvent(success ? "add_dongtai_success" : "add_dongtai_failed"));
		} else if ("address".equals(tag)) {
			EventBus.getDefault().post(new AddressActivityEvent(success ? "success" : "failed"));
		} else if ("active_fragment".equals(tag)) {
			EventBus.getDefault().post(new ActiveEvent(success ? "success" : "failed"));
		}
	}

	/**
	 * Opens the chat with a customer-service account (id) as the peer.
	 */
	public void goToFeedbackActivity(Activity activity, String id) {
		Common.getInstance().goChat(activity, id, null, null, sp.getValue(Constant.sp_userTitlePicture),
				sp.getValue(Constant.sp_nickName), "客服");
	}

	/**
	 * Compares the installed version with the newest one the server publishes (GET app/version:
	 * versionCode, versionName, url) and tells the user; a newer one is named with its download
	 * address.
	 */
	public void checkUpdate(final Activity activity) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				RestResult result = HttpDownloader.Instance().httpGet(Constant.newestVersionUrl);
				// This text is shown unless a 200 answer is parsed in full; a parse error also
				// leaves it in place.
				String answer = "无法连接服务器,请稍候尝试重新连接";
				if (result.getCode() == 200) {
					try {
						JSONObject newest = new JSONObject(result.getBody());
						PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), 0);
						// Only versionCode is compared: a server value of 12 against an installed
						// 10 names the new version, while a value of 10 or less says the app is up
						// to date.
						if (newest.getInt("versionCode") > installed.versionCode) {
							answer = "发现新版本" + newest.getString("versionName") + "(当前" + installed.versionName
									+ ")，下载地址：" + newest.getString("url");
						} else {
							answer = "当前已是最新版本";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final String text = answer;
				// A toast must be shown on the UI thread, so the worker hands it over through
				// runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * Closes the seller's shop (PUT shops/{id}/close); on success sp "identify" becomes
	 * identify_close and handler gets message 0.
	 */
	public void closeShop(final Activity activity, final Handler handler) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				String shopId = sp.getValue(Constant.sp_shopId);
				RestResult result = HttpDownloader.Instance().httpClientPut(
						MessageFormat.format(Constant.closeShopUrl, shopId), null, activity);
				// Only 200 counts as success here; a 400 shows nothing, and any other code shows
				// the failure toast.
				if (result.getCode() == 200) {
					sp.putValue(Constant.sp_identify, Constant.IDENTIFY_CLOSE);
					// Message 0 is sent after identify is stored, so the handler reads the new
					// value.
					handler.sendEmptyMessage(0);
				} else if (result.getCode() != 400) {
					showFailure(activity);
				}
			}
		});
	}

	/**
	 * Reopens the seller's shop (PUT shops/{id}/reopen); on success sp "identify" takes the shop's
	 * status again (GET shops/{id}/status) and handler gets message 0.
	 */
	public void reOpenShop(final Activity activity, final Handler handler) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				String shopId = sp.getValue(Constant.sp_shopId);
				RestResult result = HttpDownloader.Instance().httpClientPut(
						MessageFormat.format(Constant.reOpenShopUrl, shopId), null, activity);
				if (result.getCode() == 200) {
					RestResult status = HttpDownloader.Instance().httpGet(
							MessageFormat.format(Constant.shopStatusUrl, shopId));
					if (status.getCode() == 200) {
						try {
							// An unknown status gives null and leaves the stored identify
							// unchanged.
							String identify = identifyOf(new JSONObject(status.getBody()).getString("status"));
							if (identify != null) {
								sp.putValue(Constant.sp_identify, identify);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sent once the reopen succeeds, even when the status fetch fails, in which
					// case identify is not updated.
					handler.sendEmptyMessage(0);
				} else if (result.getCode() != 400) {
					showFailure(activity);
				}
			}
		});
	}

	/** The sp "identify" value of a shop status "0".."5" (as the login stores it). */
	static String identifyOf(String status) {
		if ("0".equals(status)) {
			return Constant.IDENTIFY_UN;
		} else if ("1".equals(status)) {
			return Constant.IDENTIFY_ING;
		} else if ("2".equals(status)) {
			return Constant.IDENTIFY_ED;
		} else if ("3".equals(status)) {
			return Constant.IDENTIFY_FS;
		} else if ("4".equals(status)) {
			return Constant.IDENTIFY_CLOSE;
		} else if ("5".equals(status)) {
			return Constant.IDENTIFY_REFUSE;
		}
		// Any value outside "0" to "5", including null, gives null.
		return null;
	}

	private void showFailure(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "无法连接服务器", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
