/*
 * Posts and clears the new-chat-message notification. init must run first: it obtains the
 * application context and the notification manager, which every other call uses. The message
 * counter and the time of the last sound are static, so all instances share one count and one 2 s
 * alert spacing. onNewMsg raises the count, then reposts the notification and alerts; reset zeroes
 * the count and removes the notification.
 */
package com.pelrira.toomao.chatbase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

/**
 * The new-chat-message notification: one notification counting the messages that arrived since
 * the user last looked (reset() when a screen comes to the front or the chat shows them).
 */
public class HXNotifier {

	/**
	 * Every post uses this id, so each new message replaces the one notification. It is also the
	 * PendingIntent request code.
	 */
	public static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_messages";
	/** Messages shown in the notification; shared by every screen's notifier. */
	private static int notifyCount = 0;
	/**
	 * The time of the last vibration and tone, shared by all instances.
	 */
	private static long lastAlertTime = 0;

	private Context appContext;
	private NotificationManager notificationManager;

	public HXNotifier() {
	}

	public void init(Context context) {
		// The application context is kept, so the notifier does not hold on to a screen.
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Clears the count and removes the notification. */
	public void reset() {
		synchronized (HXNotifier.class) {
			notifyCount = 0;
		}
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}

	/**
	 * Counts a received message into the notification (opening the app when tapped) and, at most
	 * once every 2 s, vibrates and plays the notification tone.
	 */
	public void onNewMsg(EMMessage message) {
		int count;
		synchronized (HXNotifier.class) {
			// The count is raised under the class lock. The third message since a reset, for
			// example, shows "你有3条新消息".
			count = ++notifyCount;
		}
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		// When the package has no launch intent, the notification is posted without a tap action.
		PendingIntent pending = launch == null ? null
				: PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// This runs on every message; creating a channel that already exists does not add a
			// second one.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(R.drawable.icon_msgunread)
				.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText("你有" + count + "条新消息")
				.setTicker("你有新消息")
				.setAutoCancel(true);
		if (pending != null) {
			builder.setContentIntent(pending);
		}
		notificationManager.notify(NOTIFY_ID, builder.build());

		long now = System.currentTimeMillis();
		// Within 2000 ms of the last alert the notification text still updates, but silently. For
		// example, messages at 0 s, 1.5 s and 2.5 s alert at 0 s and 2.5 s.
		if (now - lastAlertTime < 2000) {
			return;
		}
		lastAlertTime = now;
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern is a 0 ms wait, 180 ms on, 80 ms off, 120 ms on; -1 plays it once.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		Common.getInstance().playRingtone(appContext);
	}
}
