/*
 * Bundles app-wide state and helpers in one lazily created singleton that reads the application's
 * SharedPreferencesHelper, so MyApplication must exist before getInstance is first called. Screens
 * pass values to one another by writing fields here (the area choice, text, map, baobei and order
 * ids) and reading them on the next screen. This class never clears those fields, so a reader
 * always sees the last write. The link, dialog and chat helpers start other screens or the chat
 * service, while the area methods write sp keys and local tables. The handler and mTagsCallback
 * together drive the push-tag retry, and activityList lets finishAll close every registered
 * screen.
 */
package com.pelrira.toomao.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.classes.CityInfoDiyu;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.db.SqliteDBHelper;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddShopEvent;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.square.ActivityAdvWebView;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.square.adapter.SchemeParser;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * App-wide state and helpers shared by the screens: the double-tap guard, values handed from one
 * screen to the next, the list of open screens, price and image-URL text, dialogs, chat login,
 * push tags and the local area tables.
 */
public class Common {

	/** Taps closer together than this (ms, SystemClock uptime) count as one. */
	public static final long FAST_CLICK_GAP = 500L;

	/** Request code of the crop screen started by startPhotoZoom; the bitmap is in extra "data". */
	public static final int REQUEST_CROP = 102;
	/** Request code of the camera started by intentToSystemCamera. */
	public static final int REQUEST_CAMERA = 0;

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Created by the first getInstance call and then kept. getInstance is synchronized so that two
	 * threads cannot create two instances.
	 */
	private static Common instance;

	final SharedPreferencesHelper sp;
	/** The tone last played for a new message; RingtoneStopThread stops it. */
	Ringtone ringtone;
	/** Receives the push library's answer to the last tag registration. */
	TagAliasResultCallback mTagsCallback;

	private final ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Starts one gap in the past so the very first tap always passes: at uptime 100, 100 - (-500)
	 * = 600, which is not below 500.
	 */
	private long lastClickTime = -FAST_CLICK_GAP;

	/**
	 * where, province, city, area and areaId are plain slots that one screen sets and a later
	 * screen reads. Each keeps its last value until it is set again.
	 */
	private String where;
	private String province;
	private String city;
	private String area;
	private String areaId;
	private String text;
	private HashMap<String, String> map;
	private ShopBaobei baobei;
	private String orderIds;
	/**
	 * Loaded once by setFonts and then reused. It stays null after a failed load, so the next call
	 * tries again.
	 */
	private Typeface typeface;

	/**
	 * what 1002: a push-tag registration timed out 60 s ago; obj is the tag set to register again.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main looper, so a retry posted from the push callback
			// runs on the UI thread like the first attempt did. The retry uses the context saved
			// in the current mTagsCallback; if the callback is null, the message is dropped.
			if (msg.what == 1002 && mTagsCallback != null) {
				new SetAliasAndTagsRunnable(Common.this, mTagsCallback.context, (Set) msg.obj).run();
			}
		}
	};

	private Common() {
		sp = MyApplication.getApplicationInstance().sp;
	}

	public static synchronized Common getInstance() {
		if (instance == null) {
			instance = new Common();
		}
		return instance;
	}

	/**
	 * Double-tap guard: false when the previous accepted tap was less than FAST_CLICK_GAP ago.
	 */
	public synchronized boolean isNotFastClick() {
		// uptimeMillis does not jump when the wall clock is changed, so the gap between taps is
		// not affected by clock changes.
		long now = SystemClock.uptimeMillis();
		// A rejected tap does not move lastClickTime. Taps at 0, 300 and 600 ms therefore give
		// true, false, true, since 600 - 0 is at least 500.
		if (now - lastClickTime < FAST_CLICK_GAP) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * The image url with the image service's size suffix "@{w}w_{h}h_1e%7C{w}x{h}-5rc" (fill and
	 * crop to w x h). A size suffix already on the url is replaced, so applying it twice is
	 * harmless.
	 */
	public String resizeUrl(String url, int w, int h) {
		// An empty url, including the text "null", is returned unchanged, so no size suffix is
		// added to nothing.
		if (isEmpty(url)) {
			return url;
		}
		int at = url.lastIndexOf('@');
		if (at > url.lastIndexOf('/')) {
			url = url.substring(0, at);
		}
		// Constant.imgWH is a template whose words "width" and "height" are replaced by the
		// numbers; the result is appended after a fresh '@'.
		String size = Constant.imgWH.replace("width", String.valueOf(w)).replace("height",
				String.valueOf(h));
		return url + "@" + size;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	/** Logged in means a session token is stored. */
	public boolean isLogin() {
		// Only the token's presence is checked, through isEmpty, so a stored text "null" counts as
		// logged out.
		return !isEmpty(sp.getValue(Constant.sp_sessionToken));
	}

	/** null, "" and the text "null" (what Gson and string joins leave behind) count as empty. */
	public boolean isEmpty(String s) {
		// trim only affects the blank test. " null " with spaces is not empty, and neither is
		// "NULL", because the match is exact and case-sensitive.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/**
	 * A price as text with two decimals ("12.5" gives "12.50"); text that is no number is shown as
	 * it is, and an empty price as "0.00".
	 */
	public String parsePrice(String price) {
		if (isEmpty(price)) {
			return "0.00";
		}
		try {
			// BigDecimal avoids binary rounding: "2.675" gives "2.68" with HALF_UP, where a double
			// would round down. Surrounding spaces are trimmed first, and toPlainString keeps
			// "1E+3" from coming back in exponent form, giving "1000.00".
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			// Text such as "free" is returned as given, without trimming, and the caller decides
			// how to show it.
			return price;
		}
	}

	/**
	 * An express (or computed) amount as a number text with two decimals. The answer is always a
	 * number, because callers parse it: an empty or unreadable amount counts as 0 (free shipping).
	 */
	public String parseExpressPrice(String price) {
		if (isEmpty(price)) {
			return "0.00";
		}
		try {
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			// Unlike parsePrice, unreadable text maps to "0.00", so parsing the result as a number
			// never throws.
			return "0.00";
		}
	}

	/**
	 * A message time: "今天 HH:mm" or "昨天 HH:mm" for today and yesterday, otherwise in format.
	 */
	public String formatDateTime(long time, SimpleDateFormat format) {
		// This is midnight at the start of today in the device's default time zone, which is the
		// zone Calendar.getInstance uses.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		// Locale.CHINA only sets the locale of the formatted text; the time zone is still the
		// default one, the same zone used to compute today.
		String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		// Both ranges are half-open, so exactly midnight counts as today and one millisecond
		// before it counts as yesterday. With today's midnight T, time T + 3,600,000 gives "今天
		// 01:00" and T - 60,000 gives "昨天 23:59". Times from tomorrow's midnight on, or before
		// yesterday's, fall through to format.
		if (time >= today && time < today + DAY_MS) {
			return "今天 " + clock;
		}
		if (time >= today - DAY_MS && time < today) {
			return "昨天 " + clock;
		}
		return format.format(new Date(time));
	}

	/**
	 * The strings of the array under name (for an array of objects, their "id"s); empty when the
	 * key is missing or no array.
	 */
	public ArrayList<String> getJsonArray(JSONObject json, String name) {
		ArrayList<String> list = new ArrayList<String>();
		// optJSONArray returns null for a missing key or a non-array value, which leaves the list
		// empty instead of throwing.
		JSONArray array = json.optJSONArray(name);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				// A JSON null element becomes the text "null", which isEmpty treats as empty. An
				// object without an "id" key gives "".
				list.add(item instanceof JSONObject ? ((JSONObject) item).optString("id") : String.valueOf(item));
			}
		}
		return list;
	}

	/**
	 * Opens the chat with toHxid; the other values label both sides of the conversation.
	 */
	public void goChat(Activity activity, String toHxid, String toImg, String shopId, String fromImg,
			String fromName, String toName) {
		Intent intent = new Intent(activity, ChatActivity.class);
		// Each value goes under a fixed extra key; toHxid is stored as "toUser", not under its
		// parameter name.
		intent.putExtra("toUser", toHxid);
		intent.putExtra("toImg", toImg);
		intent.putExtra("shopId", shopId);
		intent.putExtra("fromImg", fromImg);
		intent.putExtra("fromName", fromName);
		intent.putExtra("toName", toName);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	/**
	 * Follow/unfollow feedback: the icon is swapped to res as a short pop starts.
	 */
	public void setAttAnimation(int res, ImageView view) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f));
		set.setDuration(300);
		set.addListener(new ImageResourceAnimatorListener(this, view, res));
		set.addListener(new EmptyAnimatorListener(this));
		set.start();
	}

	/**
	 * Starts the system crop screen for a square picture; the result comes to the activity with
	 * request code 102 and the cropped bitmap in extra "data".
	 */
	public void startPhotoZoom(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Starts the camera writing its picture to outPath; the result comes with request code 0.
	 */
	public void intentToSystemCamera(Activity activity, String outPath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public ShopBaobei getBaobei() {
		return baobei;
	}

	public void saveBaobei(ShopBaobei baobei) {
		this.baobei = baobei;
	}

	public String getOrderIds() {
		return orderIds;
	}

	/** The {"orders":[..]} body of the last payment, sent again when the payment is confirmed. */
	public void saveOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}

	/**
	 * Opens a link from the home page: app links of version 1.2 to a product open the goods page
	 * (growing from the tapped view), to a shop the shop page; everything else, and every link when
	 * webOnly is set, opens in the in-app web page.
	 */
	public void webGo(Activity activity, View from, String url, String imgUrl, boolean webOnly) {
		// No parsing happens when webOnly is set or the url is empty. The empty map then makes app
		// false, so the web page branch is taken.
		Map<String, String> route = webOnly || isEmpty(url) ? new HashMap<String, String>() : SchemeParser.parse(url);
		// Only version "1.2" counts as an app link. Any other version opens the web page, even
		// when it carries a product or shop key.
		boolean app = "1.2".equals(route.get("version"));
		// product is tested before shop, so a link carrying both opens the goods page. This branch
		// returns early and skips the slide animation below, because the launcher handles the
		// transition from the tapped view.
		if (app && route.containsKey("product")) {
			Intent intent = new Intent(activity, ActivityGoodsInfo.class);
			intent.putExtra("goodId", route.get("product"));
			intent.putExtra("imgUrl", imgUrl);
			ActivityTransitionLauncher.with(activity).from(from).launch(intent);
			return;
		}
		Intent intent;
		if (app && route.containsKey("shop")) {
			intent = new Intent(activity, ActivityNewShopInfo.class);
			intent.putExtra("shopId", route.get("shop"));
		} else {
			intent = new Intent(activity, ActivityAdvWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	/**
	 * Gives the views the app's font (assets/fonts/fzlt.ttf); without that file they keep the
	 * system font.
	 */
	public void setFonts(Context context, TextView[] views) {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fzlt.ttf");
			} catch (RuntimeException e) {
				return;
			}
		}
		for (TextView view : views) {
			if (view != null) {
				view.setTypeface(typeface);
			}
		}
	}

	/**
	 * The share panel at the bottom of the screen; a failed share is reported by a toast.
	 */
	public void showShare(Activity activity, ShareModel model) {
		SharePopupWindow share = new SharePopupWindow(activity);
		share.setPlatformActionListener(new ShareErrorToastListener(this, activity));
		share.initShareParams(model);
		share.showShareWindow(activity);
		// setFocusable must come before showAtLocation, because a PopupWindow applies a focus
		// change only on its next show. Focus is what lets the panel receive the back key.
		share.setFocusable(true);
		share.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Asks before dialling number.
	 */
	public void showCall(Activity activity, String number) {
		Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_call, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ConvertUtils.dip2px(activity, 260),
				ConvertUtils.dip2px(activity, 110)));
		((TextView) view.findViewById(R.id.id_call_num)).setText(number);
		TextView cancel = (TextView) view.findViewById(R.id.id_call_cancel);
		TextView call = (TextView) view.findViewById(R.id.id_call_con);
		cancel.setText("取消");
		call.setText("呼叫");
		cancel.setOnClickListener(new DismissDialogListener(this, dialog));
		call.setOnClickListener(new CallPhoneListener(this, dialog, number, activity));
		dialog.show();
	}

	/**
	 * Old WebViews keep the window manager of the first screen that zoomed; pointing their config
	 * callback at the application's window manager (null when the page closes) stops that leak.
	 * WebViews without that field are left alone.
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks WebView.mWebViewCore to mBrowserFrame to sConfigCallback by field type. If any
			// link in that chain is missing, getDeclaredField throws and the catch ends the method
			// quietly.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// sConfigCallback is static, so get(null) reads it. A null value means there is no
			// callback object yet, and nothing is changed.
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// this WebView has no such callback
		}
	}

	/**
	 * Logs in to the chat service after the app login; success also clears the "UnGetMsg" flag.
	 */
	public void chatLogin(String hxid, String pwd, Activity activity) {
		// If either value is empty, the login is skipped without calling any callback, so the
		// caller gets no success or failure signal.
		if (isEmpty(hxid) || isEmpty(pwd)) {
			return;
		}
		EMChatManager.getInstance().login(hxid, pwd, new ChatLoginWithUiCallback(this, activity));
	}

	/**
	 * Fetches the user's chat account (GET /1.1/info) off the UI thread and logs in with it.
	 */
	public void getChatMsg(Activity activity) {
		ThreadUtils.newThread(new LoadChatAccountRunnable(this, activity));
	}

	/** Stores the chat account and logs in to the chat service with it. */
	void loginChat(Activity activity, String chatName, String chatPw) {
		// The account is stored before the login starts, so it is kept even when this login fails,
		// and a later chatLogin can use sp_hxId and sp_hxPwd.
		sp.putValue(Constant.sp_hxId, chatName);
		sp.putValue(Constant.sp_hxPwd, chatPw);
		EMChatManager.getInstance().login(chatName, chatPw, new ChatLoginCallback(this));
	}

	/**
	 * Asks title; confirming sends 100 to handler when title is the cancel-order question, 101
	 * otherwise.
	 */
	public void cancelOrder(Activity activity, Handler handler, String title) {
		Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_call, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ConvertUtils.dip2px(activity, 260),
				ConvertUtils.dip2px(activity, 110)));
		((TextView) view.findViewById(R.id.id_call_num)).setText(title);
		TextView cancel = (TextView) view.findViewById(R.id.id_call_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.id_call_con);
		cancel.setText("取消");
		confirm.setText("确定");
		cancel.setOnClickListener(new DismissDialogListener2(this, dialog));
		// The listener gets both title and handler, because the message code, 100 or 101, is
		// chosen from the title only when the user confirms.
		confirm.setOnClickListener(new ConfirmDialogListener(this, dialog, title, handler));
		dialog.show();
	}

	/**
	 * Keeps the open cities' hot list: the first (up to) three cities of the list as the server
	 * orders it, in sp "cityNum", "name1".."name3" and "code1".."code3".
	 */
	public void setHot(List<CityInfoDiyu> cityInfos) {
		// At most three entries are written: five cities give cityNum 3, and two give cityNum 2.
		// Keys beyond cityNum are not removed, so readers must stop at cityNum.
		int count = Math.min(3, cityInfos.size());
		sp.putIntValue("cityNum", count);
		for (int i = 0; i < count; i++) {
			sp.putValue("name" + (i + 1), cityInfos.get(i).getName());
			sp.putValue("code" + (i + 1), cityInfos.get(i).getCode());
		}
	}

	/** A copy ordered by index letter (topFont), then pinyin. */
	public List<CityInfoDiyu> sort(List<CityInfoDiyu> cityInfos) {
		List<CityInfoDiyu> sorted = new ArrayList<CityInfoDiyu>(cityInfos);
		Collections.sort(sorted, new Comparator<CityInfoDiyu>() {
			@Override
			public int compare(CityInfoDiyu a, CityInfoDiyu b) {
				// Collections.sort is stable, so cities with equal letter and pinyin keep their
				// input order. Comparison ignores case, and a null key sorts before any text:
				// null, "A", "b".
				int c = compareText(a.getTopFont(), b.getTopFont());
				return c != 0 ? c : compareText(a.getPinyin(), b.getPinyin());
			}
		});
		return sorted;
	}

	private static int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}

	/** Replaces the stored city-picker list (table citySel) with cityInfos. */
	public void saveList(List<CityInfoDiyu> cityInfos, Context context) {
		// Deleting comes first, so the new list replaces the stored one instead of adding to it.
		DbUtils.deleteCitySel(context, null);
		for (CityInfoDiyu info : cityInfos) {
			DbUtils.saveCitySel(context, info);
		}
	}

	/** The index letters of a list sorted by sort(), each once, in order. */
	public List<String> getType(List<CityInfoDiyu> cityInfos) {
		List<String> letters = new ArrayList<String>();
		for (CityInfoDiyu info : cityInfos) {
			String letter = info.getTopFont();
			// Letters keep their first-seen order, which is alphabetical only when the input came
			// from sort(). Null letters are left out.
			if (letter != null && !letters.contains(letter)) {
				letters.add(letter);
			}
		}
		return letters;
	}

	/**
	 * The chat service reported a login of this account on another device: the local session ends
	 * (as a logout does) and a dialog offers a new login or a call to customer service.
	 */
	public void showWarn(Activity activity) {
		// After these deletions isLogin returns false, because sp_sessionToken is among them.
		String[] keys = { Constant.sp_sessionToken, Constant.sp_userId, Constant.sp_nickName,
				Constant.sp_userName, Constant.sp_userPhoneNumber, Constant.sp_userSecret,
				Constant.sp_userTitlePicture, Constant.sp_hxId, Constant.sp_hxPwd, Constant.sp_shopId };
		for (String key : keys) {
			sp.deleteValue(activity, key);
		}
		EMChatManager.getInstance().logout(new LogoutCallback(this));
		// The events carry "logout", "clear" and "gone" to their subscribers. They are posted
		// before the dialog appears, so screens can update behind it.
		EventBus.getDefault().post(new AddShopEvent("logout"));
		EventBus.getDefault().post(new MySelfEvent("clear"));
		EventBus.getDefault().post(new RedPointEvent("gone"));

		Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_fbi_warnning, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ConvertUtils.dip2px(activity, 260),
				ConvertUtils.dip2px(activity, 168)));
		// The dialog is not cancelable, so neither the back key nor a tap outside closes it, and
		// the user must pick one of the two buttons.
		dialog.setCancelable(false);
		((TextView) view.findViewById(R.id.id_fbi_title)).setText("下线通知");
		((TextView) view.findViewById(R.id.id_call_num)).setText("您的账号已在其他设备登录，如非本人操作，请尽快修改密码。");
		TextView ok = (TextView) view.findViewById(R.id.id_ok);
		TextView service = (TextView) view.findViewById(R.id.id_cancel);
		ok.setText("重新登录");
		service.setText("联系客服");
		ok.setOnClickListener(new LogoutOnClickListener(this, dialog, activity));
		service.setOnClickListener(new CallServiceListener(this, activity, dialog));
		dialog.show();
	}

	/**
	 * Fills the local area tables (citys_all and citys) from the backend when its area list has a
	 * new version (GET Constant.allAddrVersion -> {"version"}), then remembers that version in sp
	 * "all_city_version". Blocking: runs on the caller's (background) thread.
	 */
	public void insertAllCitysIntuDatabase(Context context) {
		try {
			RestResult versionResult = HttpDownloader.Instance().httpGet(Constant.allAddrVersion);
			// A non-200 answer or any thrown error ends the method with the stored version
			// untouched, so the next call checks again.
			if (versionResult.getCode() != 200) {
				return;
			}
			String version = new JSONObject(versionResult.getBody()).getString("version");
			// A stored version equal to the server's means the tables are current, and nothing
			// more is downloaded.
			if (version.equals(sp.getValue(Constant.sp_allCityVersion))) {
				return;
			}
			RestResult allResult = HttpDownloader.Instance().httpGet(Constant.cityAllUrl);
			if (allResult.getCode() != 200) {
				return;
			}
			JSONArray areas = new JSONObject(allResult.getBody()).getJSONArray("results");
			SqliteDBHelper helper = new SqliteDBHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Both tables are cleared and refilled in one transaction. An error before
				// setTransactionSuccessful rolls back both deletes, so the old rows survive a
				// failed load.
				db.beginTransaction();
				db.execSQL("delete from citys_all");
				db.execSQL("delete from citys");
				// Each statement is compiled once and rebound for every row, rather than built
				// from a new SQL string per area.
				SQLiteStatement insertAll = db.compileStatement(
						"insert into citys_all (areaId, pinyin, py, areaName, level) values (?, ?, ?, ?, ?)");
				SQLiteStatement insert = db.compileStatement(
						"insert into citys (areaId, pinyin, py, areaName, level) values (?, ?, ?, ?, ?)");
				for (int i = 0; i < areas.length(); i++) {
					JSONObject area = areas.getJSONObject(i);
					// optString turns a missing key into "", so one incomplete area does not stop
					// the import.
					String[] row = { area.optString("areaId"), area.optString("pinyin"), area.optString("py"),
							area.optString("areaName"), area.optString("level") };
					insertAll.bindAllArgsAsStrings(row);
					insertAll.executeInsert();
					insert.bindAllArgsAsStrings(row);
					insert.executeInsert();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
				helper.close();
			}
			// The version is stored only when the block above finished without an exception, so a
			// failed import keeps the old version and is retried.
			sp.putValue(Constant.sp_allCityVersion, version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Dims (alpha below 1) or restores the activity's window behind a popup shown on view. */
	public void backgroundAlpha(View view, float alpha, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Changes the alpha of the whole activity window, for example 0.5 while a popup is showing
		// and 1.0 to restore it.
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Registers the push tags (comma-separated; "" clears them) with no alias change. A timeout is
	 * retried by TagAliasResultCallback, once at once and once 60 s later through message 1002.
	 */
	public void setTag(String tag, Activity activity) {
		Set<String> tagSet = new LinkedHashSet<String>();
		// Parts that are empty are skipped and the rest are trimmed, so "a, b,,a" gives the set
		// [a, b]. LinkedHashSet drops the repeat and keeps first-seen order. An input of "" splits
		// into one empty part, which gives an empty set.
		for (String t : tag.split(",")) {
			if (!isEmpty(t)) {
				tagSet.add(t.trim());
			}
		}
		// The callback is replaced before the call, so a later timeout retry through message 1002
		// uses this latest activity.
		mTagsCallback = new TagAliasResultCallback(this, activity, tagSet, handler);
		activity.runOnUiThread(new SetAliasAndTagsRunnable(this, activity, tagSet));
	}

	/** Remembers an open screen (finishAll closes them). */
	public void addToActivityList(Activity activity) {
		synchronized (activityList) {
			// contains keeps one entry per screen, so registering a screen twice does not make
			// finishAll finish it twice.
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/** Finishes every open screen. */
	public void finishAll() {
		ArrayList<Activity> open;
		synchronized (activityList) {
			// The list is copied and cleared under the lock, and the screens are finished outside
			// it. removeActivity calls made during finishing therefore neither block nor change
			// the list being walked.
			open = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Plays the notification tone for a new message, stopped after about 3 s by RingtoneStopThread;
	 * a device without a usable tone stays silent.
	 */
	public void playRingtone(Context context) {
		// A tone that is still playing is left alone rather than restarted, so a burst of messages
		// gives one tone.
		if (ringtone != null && ringtone.isPlaying()) {
			return;
		}
		try {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(context, uri);
			// getRingtone can return null when no tone is found for the uri, and the method then
			// stays silent.
			if (ringtone == null) {
				return;
			}
			ringtone.play();
			new RingtoneStopThread(this).start();
		} catch (RuntimeException e) {
			// Clearing the field lets the next call try a fresh tone instead of asking a failed
			// one whether it is playing.
			ringtone = null;
		}
	}
}
