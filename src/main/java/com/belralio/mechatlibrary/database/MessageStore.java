/*
 * Keeps chat messages in SQLite, one table per session, whose name is built from a hash of the
 * stored cookie plus the unit id. Every call rebuilds that name, so a session change sends later
 * calls to another table. Writes turn a Message2 into column values, with extra columns for kind 1
 * (image) and kind 2 (voice). readMessage turns a row back into the matching subclass. Paging
 * relies on the table's sequential Id column: recent and earlier pages are read as Id ranges, and
 * clearMessages resets the sequence so Ids start from 1 again.
 */
package com.belralio.mechatlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belralio.mechatlibrary.model.ImageMessage;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.model.TextMessage;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.utils.AppUtils;
import com.belralio.mechatlibrary.utils.ErrorLogger;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared store, reached through getInstance, which must be called before peekInstance
 * returns anything other than null.
 */
public class MessageStore {

    /**
     * Start of every per-session table name; tableName appends the hash and the unit id to it.
     */
    public static final String MESSAGE_TABLE_PREFIX = "MCMessage";

    public static final String ID_COLUMN = "_id";
    public static final String TYPE_COLUMN = "_type";
    public static final String CONTENT_COLUMN = "_content";
    public static final String CREATE_TIME_COLUMN = "_createTime";
    public static final String FROM_NAME_COLUMN = "_fromName";
    public static final String STATUS_COLUMN = "_status";
    public static final String DIRECTION_COLUMN = "_direction";
    public static final String NET_URL_COLUMN = "_netUrl";
    public static final String LOCAL_URL_COLUMN = "_localUrl";
    public static final String DURATION_COLUMN = "_duration";

    /**
     * Writable handle opened once in the constructor and used by every method; no method closes
     * it.
     */
    private SQLiteDatabase database;
    private PreferenceStore userSession;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static MessageStore instance;

    /**
     * Unsynchronized first check for speed, then a second check under the class lock so that two
     * racing threads create only one store.
     */
    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore(context);
                }
            }
        }
        return instance;
    }

    private MessageStore(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        userSession = new PreferenceStore(context);
    }

    /**
     * For example, a cookie hash H and unit id U give "MCMessage" + H + U; with no cookie or unit
     * set, the name depends on what PreferenceStore and AppUtils.md5 return.
     */
    private String tableName() {
        return MESSAGE_TABLE_PREFIX + AppUtils.md5(userSession.getCookie()) + userSession.getUnitId();
    }

    /**
     * Returns null until getInstance has run once, letting callers without a Context use the store
     * only if it already exists.
     */
    public static MessageStore peekInstance() {
        return instance;
    }

    /**
     * Deletes every row, then sets the autoincrement counter for this table back to 0, so the next
     * insert gets Id 1 and the Id-range paging below starts from a clean sequence.
     */
    public void clearMessages() {
        database.delete(tableName(), null, null);
        database.execSQL("update sqlite_sequence SET seq = 0 where name = '" + tableName() + "';");
    }

    /**
     * Returns 10 when a row with the same _id already exists; otherwise returns the result of
     * SQLiteDatabase.insert, which is the new row id, or -1 on failure.
     */
    public long saveMessageIfAbsent(Message2 chatMessage) {
        long result;
        Logger.debug("MCMessage","save id saveMCMessageForNoExist");
        boolean isExit = hasMessage(chatMessage);
        if (isExit) {
            // marker value returned when the message is already stored
            result = 10;
        } else {
            // Column mapping shared with the two update methods and reversed by readMessage:
            // getContent fills _fromName and getRetryCount fills _direction.
            ContentValues values = new ContentValues();
            values.put(ID_COLUMN, chatMessage.getId());
            values.put(TYPE_COLUMN, chatMessage.getKind());
            values.put(CONTENT_COLUMN, chatMessage.getBody());
            values.put(CREATE_TIME_COLUMN, chatMessage.getTime());
            values.put(FROM_NAME_COLUMN, chatMessage.getContent());
            values.put(STATUS_COLUMN, chatMessage.getStatus());
            values.put(DIRECTION_COLUMN, chatMessage.getRetryCount());
            // Kind 1 is cast to ImageMessage and kind 2 to VoiceMessage; any other kind stores
            // only the common columns, leaving the URL and duration columns unset.
            if (1 == chatMessage.getKind()) {
                values.put(NET_URL_COLUMN, ((ImageMessage)chatMessage).getUrl());
                values.put(LOCAL_URL_COLUMN, ((ImageMessage)chatMessage).getLocalPath());
            }
            if (2 == chatMessage.getKind()) {
                values.put(NET_URL_COLUMN, ((VoiceMessage)chatMessage).getVoiceUrl());
                values.put(LOCAL_URL_COLUMN, ((VoiceMessage)chatMessage).getVoicePath());
                values.put(DURATION_COLUMN, ((VoiceMessage)chatMessage).getDuration());
            }
            result =  database.insert(tableName(), null, values);
        }
        return result;
    }

    /**
     * Inserts the whole list inside one transaction, so the rows are committed together when
     * endTransaction runs after setTransactionSuccessful. Messages already present are skipped by
     * saveMessageIfAbsent.
     */
    public void saveMessages(List<Message2> messages) {
        database.beginTransaction();
        for (Message2 message : messages) {
            saveMessageIfAbsent(message);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Overwrites every mapped column of the row whose _id equals the message's id; if no row
     * matches, nothing changes. Database errors are logged and swallowed.
     */
    public void updateMessage(Message2 chatMessage) {
        String[] values = new String[] { chatMessage.getId() };
        Logger.info("updateMCMessage ", " id = " + chatMessage.getId());
        ContentValues newValues = new ContentValues();
        newValues.put(ID_COLUMN, chatMessage.getId());
        newValues.put(TYPE_COLUMN, chatMessage.getKind());
        newValues.put(CONTENT_COLUMN, chatMessage.getBody());
        newValues.put(CREATE_TIME_COLUMN, chatMessage.getTime());
        newValues.put(FROM_NAME_COLUMN, chatMessage.getContent());
        newValues.put(STATUS_COLUMN, chatMessage.getStatus());
        newValues.put(DIRECTION_COLUMN, chatMessage.getRetryCount());
        if (1 == chatMessage.getKind()) {
            newValues.put(NET_URL_COLUMN, ((ImageMessage)chatMessage).getUrl());
            newValues.put(LOCAL_URL_COLUMN, ((ImageMessage)chatMessage).getLocalPath());
        }
        if (2 == chatMessage.getKind()) {
            newValues.put(NET_URL_COLUMN, ((VoiceMessage)chatMessage).getVoiceUrl());
            newValues.put(LOCAL_URL_COLUMN, ((VoiceMessage)chatMessage).getVoicePath());
            newValues.put(DURATION_COLUMN, ((VoiceMessage)chatMessage).getDuration());
        }
        try {
            database.update(tableName(), newValues, ID_COLUMN + "=?", values);
        } catch (Exception e) {
            Logger.error("MCMessage", "updateMCMessage() error = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same as updateMessage but writes newId into _id while still matching on the message's
     * current id, so the stored row is renamed. Unlike updateMessage it has no try block, so a
     * database error reaches the caller.
     */
    public void updateMessageId(Message2 chatMessage, String newId) {
        String[] values = new String[] { chatMessage.getId() };
        Logger.info("updateMCMessage ", " id = " + chatMessage.getId());
        ContentValues newValues = new ContentValues();
        newValues.put(ID_COLUMN, newId);
        newValues.put(TYPE_COLUMN, chatMessage.getKind());
        newValues.put(CONTENT_COLUMN, chatMessage.getBody());
        newValues.put(CREATE_TIME_COLUMN, chatMessage.getTime());
        newValues.put(FROM_NAME_COLUMN, chatMessage.getContent());
        newValues.put(STATUS_COLUMN, chatMessage.getStatus());
        newValues.put(DIRECTION_COLUMN, chatMessage.getRetryCount());
        if (1 == chatMessage.getKind()) {
            newValues.put(NET_URL_COLUMN, ((ImageMessage)chatMessage).getUrl());
            newValues.put(LOCAL_URL_COLUMN, ((ImageMessage)chatMessage).getLocalPath());
        }
        if (2 == chatMessage.getKind()) {
            newValues.put(NET_URL_COLUMN, ((VoiceMessage)chatMessage).getVoiceUrl());
            newValues.put(LOCAL_URL_COLUMN, ((VoiceMessage)chatMessage).getVoicePath());
            newValues.put(DURATION_COLUMN, ((VoiceMessage)chatMessage).getDuration());
        }
        database.update(tableName(), newValues, ID_COLUMN + "=?", values);
    }

    /**
     * True if at least one row has this _id; a query error is logged and reported as false, so
     * saveMessageIfAbsent would then try to insert.
     */
    public boolean hasMessage(Message2 chatMessage) {
        boolean result = false;
        String sql = "SELECT * FROM " + tableName() + " WHERE " + ID_COLUMN + "=?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { chatMessage.getId() });
            if ((cursor != null) && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            ErrorLogger.log("MCMessage", "findMessage() error = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Caller owns the returned cursor and must close it; each row can be turned into a message
     * with readMessage.
     */
    public Cursor queryAllMessages() {
        String sql = "SELECT * FROM " + tableName();
        return database.rawQuery(sql, null);
    }

    /**
     * Reads only the cursor's current row and does not move it. Kind 0 gives a TextMessage, 1 an
     * ImageMessage, 2 a VoiceMessage, and any other kind returns null.
     */
    public Message2 readMessage(Cursor cursor) {
        Message2 chatMessage = null;
        int kind = cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN));
        if (0 == kind) {
            chatMessage = new TextMessage(null);
            chatMessage.setId(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
            chatMessage.setKind(cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN)));
            chatMessage.setBody(cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN)));
            chatMessage.setTime(cursor.getString(cursor.getColumnIndex(CREATE_TIME_COLUMN)));
            chatMessage.setContent(cursor.getString(cursor.getColumnIndex(FROM_NAME_COLUMN)));
            chatMessage.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            chatMessage.setRetryCount(cursor.getInt(cursor.getColumnIndex(DIRECTION_COLUMN)));
        } else if (1 == kind) {
            chatMessage = new ImageMessage();
            chatMessage.setId(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
            chatMessage.setKind(cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN)));
            chatMessage.setBody(cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN)));
            chatMessage.setTime(cursor.getString(cursor.getColumnIndex(CREATE_TIME_COLUMN)));
            chatMessage.setContent(cursor.getString(cursor.getColumnIndex(FROM_NAME_COLUMN)));
            chatMessage.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            chatMessage.setRetryCount(cursor.getInt(cursor.getColumnIndex(DIRECTION_COLUMN)));
            ((ImageMessage)chatMessage).setUrl(cursor.getString(cursor.getColumnIndex(NET_URL_COLUMN)));
            ((ImageMessage)chatMessage).setLocalPath(cursor.getString(cursor.getColumnIndex(LOCAL_URL_COLUMN)));
        } else if (2 == kind) {
            chatMessage = new VoiceMessage();
            chatMessage.setId(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
            chatMessage.setKind(cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN)));
            chatMessage.setBody(cursor.getString(cursor.getColumnIndex(CONTENT_COLUMN)));
            chatMessage.setTime(cursor.getString(cursor.getColumnIndex(CREATE_TIME_COLUMN)));
            chatMessage.setContent(cursor.getString(cursor.getColumnIndex(FROM_NAME_COLUMN)));
            chatMessage.setStatus(cursor.getString(cursor.getColumnIndex(STATUS_COLUMN)));
            chatMessage.setRetryCount(cursor.getInt(cursor.getColumnIndex(DIRECTION_COLUMN)));
            ((VoiceMessage)chatMessage).setVoiceUrl(cursor.getString(cursor.getColumnIndex(NET_URL_COLUMN)));
            ((VoiceMessage)chatMessage).setVoicePath(cursor.getString(cursor.getColumnIndex(LOCAL_URL_COLUMN)));
            ((VoiceMessage)chatMessage).setDuration(cursor.getInt(cursor.getColumnIndex(DURATION_COLUMN)));
        }
        return chatMessage;
    }

    /**
     * Errors are logged and give 0, which makes getRecentMessages query an empty range.
     */
    private long countMessages() {
        String sql = "select count(*) from " + tableName();
        Cursor cursor = null;
        long ret = 0;
        try {
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            ret = cursor.getLong(0);
        } catch (Exception e) {
            ErrorLogger.log("MCMessage", "getCount() error = " + e.toString());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * With count 50 and length 20 the range is Id 31 to 50. If length exceeds count, start drops
     * to 0 or below and every row from Id 1 is returned. An empty table gives end 0 and an empty
     * list.
     */
    public List<Message2> getRecentMessages(int length) {
        List<Message2> messages = new ArrayList<>();
        long count = countMessages();
        // rows are addressed by their sequential Id, so the last rows are the most recent
        long start = count - length + 1;
        long end = count;
        // Numbers are concatenated into the SQL and ordered by Id, so the list runs from oldest to
        // newest.
        String sql = "select * from " + tableName() + " where Id between " + start + " and " + end + " order by Id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Message2 message = readMessage(cursor);
                    messages.add(message);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("MCMessage", "getRecentMCMessages(int length) error = " + e.toString());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * First finds the sequential Id of the row whose _id is messageId, then reads the length rows
     * just before it. An unknown messageId leaves id null and returns an empty list.
     */
    public List<Message2> getMessagesBefore(String messageId, int length) {
        List<Message2> messages = new ArrayList<>();
        String id = null;
        String sql = "select Id from " + tableName() + " where " + ID_COLUMN +" = ?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { messageId });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("MCMessage", "getMessageList(String id, int length) id error = " + e.toString());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        if (id != null) {
            // For example, Id 41 and length 20 give rows 21 to 40; the anchor row itself is
            // excluded.
            int start = Integer.parseInt(id) - length;
            int end = Integer.parseInt(id) - 1;
            sql = "select * from " + tableName() + " where Id between " + start + " and " + end + " order by Id";
            try {
                // Reuses the cursor variable after the first query's cursor was closed in its
                // finally block.
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Message2 message = readMessage(cursor);
                    messages.add(message);
                }
            } catch (Exception e) {
                ErrorLogger.log("MCMessage", "getMessageList(String id, int length) error = " + e.toString());
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return messages;
    }
}
