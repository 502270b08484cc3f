/*
 * Creates and opens the app's local SQLite database through SQLiteOpenHelper, which runs onCreate
 * when the database file does not exist yet. onCreate builds eight tables in one pass. Every table
 * has an integer _id primary key, and every other column is text except the integer data_id in
 * shopping.
 */
package com.pelrira.toomao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDBHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "pelrira.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it sends
     * existing installs to onUpgrade instead of onCreate, so a table added only in onCreate would
     * not reach them.
     */
    private static final int DATABASE_VERSION = 1;
    
    public SqliteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);     
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // citys_all and citys, created two statements below, have the same six columns.
        db.execSQL("create table citys_all (_id integer primary key not null, areaId text, pinyin text, py text, areaName text, level text)");
        db.execSQL("create table citySel (_id integer primary key not null, name text, pinyin text, py text, level text, code text, topFont text)");
        db.execSQL("create table citys (_id integer primary key not null, areaId text, pinyin text, py text, areaName text, level text)");
        db.execSQL("create table shopping (_id integer primary key not null, data_id integer, data_content text)");
        db.execSQL("create table shopInfo (_id integer primary key not null, shopId text, shopUrl text, shopImgs text, shopAlbum text, shopName text, youji text, lvse text, wuhai text, visitCount text, praiseCount text, fansCount text,hot text, level text, shopProvince text, shopCity text, shopArea text, shopPlace text, leftMoney text,category text, categoryName text, contacts text, description text, cityCode text)");
        db.execSQL("create table receiveAddr (_id integer primary key not null, addrId text, name text, contact text, province text, city text, area text, place text, isDefault text, cityCode text)");
        db.execSQL("create table sysMessage (_id integer primary key not null, id text, type text, content text, readed text, dateCreated text)");
        db.execSQL("create table topCate (_id integer primary key not null, name text, code text, icon text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        
    }

}
