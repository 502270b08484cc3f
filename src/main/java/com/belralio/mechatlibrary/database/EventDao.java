/*
 * Stores and reads ServiceRequest events in an SQLite table named MCEvent plus AppUtils.md5 of the
 * stored cookie plus the unit id, recomputed on every call. A single instance, built lazily from a
 * Context, keeps one writable database from DatabaseHelper. insert flattens three subtypes into
 * shared columns, and readEvent rebuilds them from the type column with the same column mapping.
 * Paging relies on the AUTOINCREMENT Id. getRecentEvents takes the last num Ids by row count, and
 * getEventsBefore takes the num Ids before a given event. clearAll resets the counter so Ids
 * restart at 1.
 */
package com.belralio.mechatlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belralio.mechatlibrary.model.AllocRequest;
import com.belralio.mechatlibrary.model.ReAllocRequest;
import com.belralio.mechatlibrary.model.RedirectRequest;
import com.belralio.mechatlibrary.model.ServiceRequest;
import com.belralio.mechatlibrary.utils.AppUtils;
import com.belralio.mechatlibrary.utils.ErrorLogger;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

    public final static String TABLE_NAME = "MCEvent";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TYPE = "_type";// redirect, alloc_us, re_alloc_us
    public static final String COLUMN_CREATED_TIME = "_createdTime";
    public static final String COLUMN_USNAME = "usname";
    public static final String COLUMN_USID = "usid";
    public static final String COLUMN_AVATAR_URL = "avatarUrl";
    // if type == redirect
    public static final String COLUMN_REDIRECT_AVATAR_URL = "redirect_avatar_url";
    public static final String COLUMN_REDIRECT_USNAME = "redirect_usname";
    public static final String COLUMN_REDIRECT_USID = "redirect_usid";


    /**
     * volatile lets the double-checked locking in getInstance(Context) publish a fully built
     * instance to other threads.
     */
    private static volatile EventDao instance;
    /**
     * Opened once in the constructor and reused by every method; nothing in this class closes it.
     */
    private SQLiteDatabase database;
    private PreferenceStore info;

    /**
     * getWritableDatabase makes the helper run onCreate or onUpgrade when the file is new or at an
     * older version.
     */
    private EventDao(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        info = new PreferenceStore(context);
        database = helper.getWritableDatabase();
    }

    /**
     * The Context matters only on first creation; later calls return the existing instance and
     * ignore the argument.
     */
    public static EventDao getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao(context);
                }
            }
        }
        return instance;
    }



    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static EventDao getInstance() {
        return instance;
    }

    /**
     * Deleting rows leaves the AUTOINCREMENT counter in sqlite_sequence. Resetting it to 0 makes
     * the next insert get Id 1, which the count-based Id ranges in getRecentEvents rely on.
     */
    public void clearAll() {
        // delete all rows
        database.delete(getTableName(), null, null);
        // init autoIncrement to zero;
        String autoIncrementSentence = "update " + "sqlite_sequence" + " SET seq = 0 where name = '"
                + getTableName() + "';";
        database.execSQL(autoIncrementSentence);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The event's create time is
     * stored as _id, the key that exists and getEventsBefore look up. For any type other than the
     * three handled, only _id, _type and _createdTime are written.
     */
    public long insert(ServiceRequest event) {
        final ContentValues value = new ContentValues();
        value.put(COLUMN_ID, event.getCreateTime());
        value.put(COLUMN_TYPE, event.getType());
        value.put(COLUMN_CREATED_TIME, event.getUpdateTime());
        // Each cast relies on the type string matching the object's class; a mismatch throws
        // ClassCastException.
        if("redirect".equals(event.getType())) {
            RedirectRequest rredirectRequest = (RedirectRequest)event;

            // Columns are filled regardless of their names: ip goes to usname, token to usid, port
            // to avatarUrl. readEvent reverses exactly this mapping, so a change on one side needs
            // the same change on the other.
            value.put(COLUMN_USNAME, rredirectRequest.getIp());
            value.put(COLUMN_USID, rredirectRequest.getToken());
            value.put(COLUMN_AVATAR_URL, rredirectRequest.getPort());
            value.put(COLUMN_REDIRECT_AVATAR_URL, rredirectRequest.getHost());
            value.put(COLUMN_REDIRECT_USNAME, rredirectRequest.getNick());
            value.put(COLUMN_REDIRECT_USID, rredirectRequest.getExtra());
        } else if("alloc_us".equals(event.getType())){
            AllocRequest allocRequest = (AllocRequest) event;
            value.put(COLUMN_USNAME, allocRequest.getIp());
            value.put(COLUMN_AVATAR_URL, allocRequest.getPort());
            value.put(COLUMN_USID, allocRequest.getToken());
        } else if("re_alloc_us".equals(event.getType())){
            ReAllocRequest reAllocRequest = (ReAllocRequest) event;
            value.put(COLUMN_USNAME, reAllocRequest.getIp());
            Logger.info("MCEvent", "save usname = " + reAllocRequest.getIp());
            value.put(COLUMN_AVATAR_URL, reAllocRequest.getPort());
            value.put(COLUMN_USID, reAllocRequest.getToken());

        }
        

        return database.insert(getTableName(), null, value);
    }

    /**
     * Runs all inserts in one transaction, so they are committed together at endTransaction.
     */
    public void insertAll(List<ServiceRequest> eventList) {
        database.beginTransaction();
        for (final ServiceRequest event : eventList) {

            insert(event);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * The caller owns the returned cursor and must close it; no ORDER BY is applied.
     */
    public Cursor queryAll() {
        final String sql = "SELECT * FROM " + getTableName();
        final Cursor cursor = database.rawQuery(sql, null);
        return cursor;
    }


    private String getTableName() {
        return TABLE_NAME + AppUtils.md5(info.getCookie()) + info.getUnitId();
    }

    /**
     * Reads whichever row the cursor is on, so the caller must position it first. Returns null
     * when _type is none of redirect, alloc_us or re_alloc_us.
     */
    public ServiceRequest readEvent(Cursor cursor) {

        ServiceRequest event = null;

        final String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        if("redirect".equals(type)){
            RedirectRequest rredirectRequest = new RedirectRequest();
            event = rredirectRequest;

            rredirectRequest.setCreateTime(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
            rredirectRequest.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_USID)));
            rredirectRequest.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            rredirectRequest.setUpdateTime(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_TIME)));
            rredirectRequest.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_USNAME)));
            rredirectRequest.setPort(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL)));
            rredirectRequest.setHost(cursor.getString(cursor.getColumnIndex(COLUMN_REDIRECT_AVATAR_URL)));
            rredirectRequest.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_REDIRECT_USNAME)));
            rredirectRequest.setExtra(cursor.getString(cursor.getColumnIndex(COLUMN_REDIRECT_USID)));
        } else if("alloc_us".equals(type)){
            AllocRequest allocRequest = new AllocRequest();
            event = allocRequest;
            allocRequest.setCreateTime(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
            allocRequest.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            allocRequest.setUpdateTime(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_TIME)));
            allocRequest.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_USNAME)));
            allocRequest.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_USID)));
            allocRequest.setPort(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL)));
        } else if("re_alloc_us".equals(type)){
            ReAllocRequest reAllocRequest = new ReAllocRequest();
            event = reAllocRequest;
            reAllocRequest.setCreateTime(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
            reAllocRequest.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            reAllocRequest.setUpdateTime(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_TIME)));
            reAllocRequest.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_USNAME)));
            reAllocRequest.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_USID)));
            reAllocRequest.setPort(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL)));
        }


        return event;
    }



    /**
     * True when any row's _id equals the event's create time. Query errors are logged and reported
     * as false.
     */
    public boolean exists(ServiceRequest event) {
        Cursor cursor = null;
        boolean exist = false;
        String query = "SELECT * FROM " + getTableName() + " WHERE _id=?";
        try {
            cursor = database.rawQuery(query, new String[]{event.getCreateTime()});
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(TABLE_NAME, "findEvent() error = " + e.toString());
            exist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }



    /**
     * Returns 0 if the query fails, for example when no table exists yet for the current cookie
     * and unit id.
     */
    private long getCount2() {
        String query = "select count(*) from " + getTableName();
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            ErrorLogger.log(TABLE_NAME, "getCount() error = " + e.toString());
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Assumes Ids run from 1 to count without gaps. Example: with 10 rows and num 3 the range is
     * Id 8 to 10. With num above count, the lower bound is zero or less and every row is returned.
     * Rows come oldest first, and a row of unknown type adds null.
     */
    public List<ServiceRequest> getRecentEvents(int num) {
        List<ServiceRequest> list = new ArrayList<>();
        Cursor cursor = null;
        long count = getCount2();
        String query = "select * from " + getTableName()
                + " where Id between " + (count-num+1) +" and "+ count + " order by Id";
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ServiceRequest event = readEvent(cursor);
                    list.add(event);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(TABLE_NAME, "getRecentMCEvents() error = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns up to num events stored just before the one whose _id is MCEventId, oldest first. If
     * that _id is not found, the list is empty.
     */
    public List<ServiceRequest> getEventsBefore(String MCEventId, int num) {

        List<ServiceRequest> list = new ArrayList<>();
        Cursor cursor = null;

        String query1 = "select Id from " + getTableName()
                + " where _id = ?";
        String id = null;
        try {
            cursor = database.rawQuery(query1, new String[] { MCEventId });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If several rows share the _id, the first row returned supplies the anchor
                    // Id.
                    id = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TABLE_NAME, "getMCEvents() id error = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (id != null) {

            String query2 = "select * from " + getTableName()
                    + " where Id between " + (Integer.parseInt(id) - num) + " and " + (Integer.parseInt(id) - 1) + " order by Id";
            try {
                cursor = database.rawQuery(query2, null);
                while (cursor.moveToNext()) {
                    ServiceRequest event = readEvent(cursor);
                    list.add(event);
                }
            } catch (Exception e) {
                ErrorLogger.log(TABLE_NAME, "getMCEvents() error = " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return list;

    }


}
