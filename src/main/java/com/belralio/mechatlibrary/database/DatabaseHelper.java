/*
 * Opens the SQLite file mechat.db at schema version 4 and creates message and event tables whose
 * names append a cookie and a unit id read from PreferenceStore. onCreate and onUpgrade run inside
 * SQLiteOpenHelper on the database it passes in. The no-argument create methods open the writable
 * database themselves, for callers outside those hooks. Every statement uses CREATE TABLE IF NOT
 * EXISTS, so running a creator again leaves an existing table and its rows in place. The event
 * table's column names come from EventDao's constants, which EventDao also uses to read and write
 * rows.
 */
package com.belralio.mechatlibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belralio.mechatlibrary.utils.AppUtils;
import com.belralio.mechatlibrary.utils.ErrorLogger;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.PreferenceStore;

public class DatabaseHelper  extends SQLiteOpenHelper{

    private static final String DB_NAME = "mechat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, passing this
     * value as newVersion.
     */
    private static final int DB_VERSION = 4;

    // Tag
    private static final String TAG = "DBHelper";

    private Context context;
    /**
     * Read each time a table name is built, so names follow whatever cookie and unit id are stored
     * at that moment.
     */
    private PreferenceStore config;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        config = new PreferenceStore(this.context);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        // This name appends the cookie as stored. createMessageTable and EventDao.getTableName
        // append AppUtils.md5 of it, so the two paths build different names from the same cookie.
        String messageTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCMessage" + config.getCookie() + config.getUnitId() +
                "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id TEXT," +
                "_type INTEGER," +
                "_content TEXT," +
                "_duration INTEGER," +
                "_createTime TEXT," +
                "_fromName TEXT," +
                "_status TEXT," +
                "_direction INTEGER," +
                "_netUrl TEXT," +
                "_localUrl TEXT)";

        // The Id AUTOINCREMENT key gives rows a running order that EventDao uses for its range
        // queries. Every other column is TEXT.
        String eventTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCEvent" + config.getCookie() + config.getUnitId() +
                "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                EventDao.COLUMN_ID + " TEXT," +
                EventDao.COLUMN_TYPE + " TEXT," +
                EventDao.COLUMN_CREATED_TIME + " TEXT," +
                EventDao.COLUMN_USNAME + " TEXT," +
                EventDao.COLUMN_USID + " TEXT," +
                EventDao.COLUMN_REDIRECT_USID +" TEXT," +
                EventDao.COLUMN_REDIRECT_AVATAR_URL +" TEXT," +
                EventDao.COLUMN_REDIRECT_USNAME +" TEXT," +
                EventDao.COLUMN_AVATAR_URL +" TEXT)";

        // create message & event table
        db.execSQL(messageTableCreateQuery);
        db.execSQL(eventTableCreateQuery);

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "oldVersion = " + oldVersion);
        Logger.debug(TAG, "newVersion = " + newVersion);
        // Logs the cookie through AppUtils.md5 rather than as stored.
        Logger.debug(TAG, "cookie = " + AppUtils.md5(config.getCookie()));

        // For version 4 this runs onCreate and then the md5-named creators, so both name forms
        // exist afterwards. Each branch tests only newVersion; oldVersion never changes which
        // steps run.
        if(newVersion == 4){
            onCreate(db);
            createMessageTable(db);
            createEventTable(db);
        }

        if(newVersion == 3){
            onCreate(db);
        }

        if(newVersion == 2){
            onCreate(db);
        }


    }




    /**
     * For use outside the helper hooks. It opens the writable database, creates the message table
     * if absent, and closes that database in finally whether or not execSQL failed. Errors are
     * logged, not thrown.
     */
    public void createMessageTable() {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            String messageTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCMessage" + AppUtils.md5(config.getCookie()) + config.getUnitId() +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_id TEXT," +
                    "_type INTEGER," +
                    "_content TEXT," +
                    "_duration INTEGER," +
                    "_createTime TEXT," +
                    "_fromName TEXT," +
                    "_status TEXT," +
                    "_direction INTEGER," +
                    "_netUrl TEXT," +
                    "_localUrl TEXT)";
            database.execSQL(messageTableCreateQuery);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "createMCMessageTable() error = " + e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        Logger.debug(TAG, "createMCMessageTable()");

    }

    /**
     * Works on the caller's open database and does not close it. This suits onUpgrade, where the
     * helper owns db and is still opening it.
     */
    public void createMessageTable(final SQLiteDatabase db) {
        try {
            String messageTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCMessage" + AppUtils.md5(config.getCookie()) + config.getUnitId() +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_id TEXT," +
                    "_type INTEGER," +
                    "_content TEXT," +
                    "_duration INTEGER," +
                    "_createTime TEXT," +
                    "_fromName TEXT," +
                    "_status TEXT," +
                    "_direction INTEGER," +
                    "_netUrl TEXT," +
                    "_localUrl TEXT)";
            db.execSQL(messageTableCreateQuery);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "createMCMessageTable() error = " + e.toString());
        }
        Logger.debug(TAG, "createMCMessageTable()");

    }

    /**
     * Opens the writable database as createMessageTable() does, but does not close it after
     * creating the event table. Failures, including failing to open, are only logged.
     */
    public void createEventTable() {

        try {

            String eventTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCEvent" + AppUtils.md5(config.getCookie()) + config.getUnitId() +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    EventDao.COLUMN_ID + " TEXT," +
                    EventDao.COLUMN_TYPE + " TEXT," +
                    EventDao.COLUMN_CREATED_TIME + " TEXT," +
                    EventDao.COLUMN_USNAME + " TEXT," +
                    EventDao.COLUMN_USID + " TEXT," +
                    EventDao.COLUMN_REDIRECT_USID +" TEXT," +
                    EventDao.COLUMN_REDIRECT_AVATAR_URL +" TEXT," +
                    EventDao.COLUMN_REDIRECT_USNAME +" TEXT," +
                    EventDao.COLUMN_AVATAR_URL +" TEXT)";
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(eventTableCreateQuery);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "createMCEventTable() error = " + e.toString());
        }
        Logger.debug(TAG, "createMCEventTable()");


    }

    /**
     * Same event schema as createEventTable(), run on the database handed in by onUpgrade. Errors
     * are logged, and db stays open.
     */
    public void createEventTable(final SQLiteDatabase db) {

        try {
            String eventTableCreateQuery = "CREATE TABLE IF NOT EXISTS MCEvent" + AppUtils.md5(config.getCookie()) + config.getUnitId() +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    EventDao.COLUMN_ID + " TEXT," +
                    EventDao.COLUMN_TYPE + " TEXT," +
                    EventDao.COLUMN_CREATED_TIME + " TEXT," +
                    EventDao.COLUMN_USNAME + " TEXT," +
                    EventDao.COLUMN_USID + " TEXT," +
                    EventDao.COLUMN_REDIRECT_USID +" TEXT," +
                    EventDao.COLUMN_REDIRECT_AVATAR_URL +" TEXT," +
                    EventDao.COLUMN_REDIRECT_USNAME +" TEXT," +
                    EventDao.COLUMN_AVATAR_URL +" TEXT)";
            db.execSQL(eventTableCreateQuery);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "createMCEventTable() error = " + e.toString());
        }
        Logger.debug(TAG, "createMCEventTable()");
        


    }



}
