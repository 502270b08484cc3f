/*
 * Formats message times for display and inserts time-marker entries into a message list wherever
 * two neighbouring messages are more than two minutes apart. Message ids are read as millisecond
 * timestamps. formatTimestamp picks a today, yesterday or dated label from day starts computed
 * with the default Calendar. Patterns and labels live in static fields, and the today and
 * yesterday labels start unset, so setLabels must run before markers are built.
 */
package com.belralio.mechatlibrary.utils;

import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.TypedMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFormatter {
    public static final String TAG = "TimeUtils";
    /**
     * Gap that triggers a marker: 2 minutes, or 120,000 ms.
     */
    private static long markerIntervalMs = (60 * 1000 * 2);
    private static String dateFormatPattern = "M月d日";
    private static String timeFormatPattern = "H:mm";
    private static String todayLabel;
    private static String yesterdayLabel;

    public static void setLabels(String dateFormatPattern, String todayLabel, String yesterdayLabel) {
        TimeFormatter.dateFormatPattern = dateFormatPattern;
        TimeFormatter.todayLabel = todayLabel;
        TimeFormatter.yesterdayLabel = yesterdayLabel;
    }

    public static void insertTimeMarkers(List<Message2> messageList) {
        // Walks backwards so each insertion at i only shifts entries already checked. Index 0 has
        // no predecessor and is skipped.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            if (i == 0) {
                continue;
            }
            long nowMessageTime = Long.parseLong(messageList.get(i).getId());
            long beforeMessageTime = Long.parseLong(messageList.get(i - 1).getId());
            // E.g. ids 1,000 and 200,000 differ by 199,000 ms, which is more than 120,000. A
            // marker showing the later time then goes just before the later message.
            if (nowMessageTime - beforeMessageTime > markerIntervalMs) {
                TypedMessage timeMessage = new TypedMessage("", -1);
                timeMessage.setRetryCount(2);
                String showTime = formatTimestamp(nowMessageTime);
                timeMessage.setText(showTime);
                messageList.add(i, timeMessage);
            }
        }
    }

    public static void removeTimeMarkers(List<Message2> messageList) {
        for (int i = messageList.size() - 1; i >= 0; i--) {
            Message2 msg = messageList.get(i);
            // Drops every TypedMessage, not only markers, then rebuilds markers from the remaining
            // messages.
            if (msg instanceof TypedMessage) {
                messageList.remove(i);
            }
        }
        TimeFormatter.insertTimeMarkers(messageList);
    }

    private static String formatTimestamp(long timestampMs) {
        Date date = new Date(timestampMs);
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormatPattern);
        String time = sdf.format(date);
        String result;
        // A time exactly at today's midnight is neither after today's start nor before it, so it
        // falls through to the dated form.
        if (timestampMs > getTodayStartMillis()) {
            result = todayLabel + " " + time;
        } else if (timestampMs > getYesterdayStartMillis() && timestampMs < getTodayStartMillis()) {
            result = yesterdayLabel + " " + time;
        } else {
            sdf = new SimpleDateFormat(dateFormatPattern);
            result = sdf.format(date) + " " + time;
        }
        return result;
    }

    private static long getTodayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long getYesterdayStartMillis() {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so hour -24 rolls back a whole day, to yesterday's
        // midnight once the other fields are zeroed.
        c.set(Calendar.HOUR_OF_DAY, -24);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
