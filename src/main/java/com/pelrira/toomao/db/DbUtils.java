/*
 * Reads and writes the app's local SQLite data through static methods, each of which opens a new
 * SqliteDBHelper, runs one or a few statements, and closes what it opened in a finally block. Area
 * lookups query the citys and citys_all tables, chosen in several methods by an isOpen flag, and
 * find child regions by an areaId prefix plus a level value. Shop details are kept in a shopInfo
 * row keyed by the "shop_id" preference held in MyApplication; updateShopInfo, getShopAllInfo and
 * updateAlbum all read that key. Lists such as album and contacts are stored as one comma-joined
 * text and split again when read. Most failures are caught inside, so callers get null, an empty
 * or partial list, or no change rather than an exception.
 */
package com.pelrira.toomao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.classes.Categories;
import com.pelrira.toomao.classes.CityInfoDiyu;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.classes.ShopAddr;
import com.pelrira.toomao.classes.ShopGrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库操作类
 */
public class DbUtils {
	/**
	 * 检查城市数据库中是否已有数据
	 * @param context
	 * @return true:数据库已经配置好了  false:没有配置数据库
	 */
	public static boolean isDataInDB(Context context, boolean isOpen) {
		// Starts false, so any failure, including a missing table, reports that the data is not
		// there.
		boolean isDataInDB = false;
		SQLiteDatabase db = null;
		SqliteDBHelper sqliteDBHelper=null;
		Cursor c = null;
		try {
			sqliteDBHelper = new SqliteDBHelper(context);
			db = sqliteDBHelper.getReadableDatabase();
			String select;
			// isOpen selects citys_all, otherwise citys; the probe is a LIKE match on one fixed
			// place name, and a single matching row is enough to report the table as filled.
			if(isOpen){
				select = "select areaName from citys_all " +
						"where areaName like '%临海%'";
			}else{
				select = "select areaName from citys " +
						"where areaName like '%临海%'";
			}
			c = db.rawQuery(select, null);
			// Only the row count matters here; no column is read.
			if (c.getCount()>0) {
				isDataInDB=true;
			}
		} catch (Exception e) {
			e.toString();
		}
		finally{
			// Closing has its own try because c, db or sqliteDBHelper can still be null if opening
			// failed; any error here is dropped so the method still returns its flag.
			try {
				c.close();
				db.close();
				sqliteDBHelper.close();
			} catch (Exception e) {
			}
		}
		return isDataInDB;
	}

	/**
	 * 获取所有的省份
	 * 
	 * @param context
	 * @return ArrayList<Area> 省份
	 */
	public static ArrayList<Area> getAllProvince(Context context,boolean isOpen) {
		
		// Level '1' rows are the ones returned as provinces; DISTINCT on name and id removes
		// repeated pairs, and the list comes back empty when nothing matches or the query fails.
		ArrayList<Area> proAndCityList = new ArrayList<Area>();
		String querySql;
		if(isOpen){
			querySql = "select DISTINCT areaName, areaId from citys_all"
					+ " where level = '1'";
		}else{
			querySql = "select DISTINCT areaName, areaId from citys"
					+ " where level = '1'";
		}
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		Cursor cursor = null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(querySql, null);
			while (cursor.moveToNext()) {

				String areaName = cursor.getString(cursor
						.getColumnIndex("areaName"));
				String areaId = cursor.getString(cursor
						.getColumnIndex("areaId"));
				Area city = new Area();
				city.setAreaId(areaId);
				city.setAreaName(areaName);
				proAndCityList.add(city);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return proAndCityList;
	}

	/**
	 * 查询某省份或者某城市的城市数量
	 * @param context
	 * @param areaId
	 * @param isOpen
	 * @return
	 */
	public static int getNextCount(Context context,String areaId,boolean isOpen){
		// Both branches query the citys table; isOpen only picks the level, '2' when true and '3'
		// when false. The areaId is used as a LIKE prefix, so "12" matches "1200" and "1234"
		// alike, and 0 is returned when the query fails.
		int count=0;
		String querySql;
		if(isOpen){
			querySql = "select * from citys where areaId like ?" + " and level = '2'";
		}else{
			querySql = "select * from citys where areaId like ?" + " and level = '3'";
		}
		String[] selectionArgs = new String[] { areaId + "%" };
		
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		Cursor cursor = null;
		
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(querySql, selectionArgs);
			// getCount makes the query count every match; no row is read.
			count = cursor.getCount();
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * 根据省份areaId获取查找该省份下所有市
	 * 
	 * @param areaId  省份areaId 
	 * @param context
	 * @return ArrayList<Area> 市
	 */
	public static ArrayList<Area> getCitysInProvince(String areaId,Context context,boolean isOpen) {

		String inProvinceQuery;
		ArrayList<Area> cityList = new ArrayList<Area>();
		SqliteDBHelper helper = new SqliteDBHelper(context);
		
		// isOpen picks citys_all or citys; both versions return level '2' rows whose areaId starts
		// with the first two characters of the given id.
		inProvinceQuery = isOpen?"select DISTINCT areaName, areaId from citys_all"
				+ " where level = '2' and areaId like ?;":"select DISTINCT areaName, areaId from citys"
				+ " where level = '2' and areaId like ?;";
		// Only the first two characters are kept, so "123456" becomes the pattern "12%". This
		// substring runs before the try, so a null id or one shorter than two characters throws to
		// the caller.
		String[] selectionArgs = new String[] { areaId.substring(0, 2) + "%" };
		
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(inProvinceQuery, selectionArgs);

			while (c.moveToNext()) {
				Area city = new Area();
				// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing;
				// the catch below then returns the rows gathered so far.
				String areaIdCode = c.getString(c.getColumnIndexOrThrow("areaId"));
				String areaName = c.getString(c.getColumnIndexOrThrow("areaName"));
				city.setAreaId(areaIdCode);
				city.setAreaName(areaName);
				cityList.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cityList;
	}

	/**
	 * 根据areaId查找地区名称(判断城市，省份，地级市)
	 * 
	 * @param areaId 地区id
	 * @param context
	 * @return 地区名称
	 */
	public static String getAreaNameById(String areaId, Context context) {
		
		String areaName = null;
		// Looks only in citys_all and takes the first matching row; the result is null when there
		// is no match or the query fails.
		String querySql = "select areaName from citys_all where areaId = ?;";
		SqliteDBHelper helper = new SqliteDBHelper(context);
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// String.valueOf turns a null areaId into the text "null", so a null id looks up that
			// literal value instead of failing.
			c = db.rawQuery(querySql, new String[] { String.valueOf(areaId) });
			if(c.moveToNext()){
				areaName = c.getString(c.getColumnIndex("areaName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return areaName;

	}

	/**
	 * 根据areaName查找areaId(判断城市，省份，地级市)
	 * 
	 * @param areaName 地区名字
	 * @param context
	 * @return areaId 地区id
	 */

	public static String getAreaIdByName(String areaName, Context context) {
		String areaId = null;
		SqliteDBHelper helper = new SqliteDBHelper(context);
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			// replace removes every occurrence of each of these four characters, not only a
			// trailing one, so "X市" becomes "X" and the same characters inside a name are dropped
			// too. A null areaName throws here, and the catch turns that into a null result.
			areaName=areaName.replace("市", "");
			areaName=areaName.replace("省", "");
			areaName=areaName.replace("县", "");
			areaName=areaName.replace("区", "");
			// The stripped name may match anywhere in areaName, and the first row the cursor
			// yields wins; with no ORDER BY, the choice among several matches follows SQLite's
			// scan order.
			String querySql = "select areaId from citys_all where areaName like ?;";
			db = helper.getReadableDatabase();
			c = db.rawQuery(querySql, new String[] { "%" + areaName + "%" });
			if (c.moveToNext()) {
				String areaId2 = c.getString(c.getColumnIndex("areaId"));
				areaId = areaId2;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return areaId;
	}

	/**
	 * 以某一个字母开头即可进行搜索。
	 * 根据关键字，找到数据库里包含关键字的城市信息。（前端：根据输入的关键字换行显示所有城市。）
	 * @param startChar  关键字(字母或汉字)
	 * @return
	 */
	public static List<Area> searchAreas(String startChar,Context context) {
		// A lone '%' or '_' would be a bare LIKE wildcard that matches every name, so those inputs
		// return null before any query; a null startChar passes this check.
		if(startChar!=null&&(startChar.trim().equals("%")||startChar.trim().equals("_"))){
			return null;
		}
		// areaName and pinyin are prefix matches, while py must equal the input exactly; LIMIT 15
		// caps the rows before the de-duplication below, so fewer than 15 areas can come back.
		String querySql = "select  distinct * from citys "
				+ "where areaName like ? "
				+ "or pinyin like ? "
				+ "or py = ? limit 15 offset 0";
		List<Area> list = null;
		List<String> areaIdList = new ArrayList<String>();
		SqliteDBHelper helper=null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			// A null startChar becomes "null%" and "null" in these arguments.
			c = db.rawQuery(querySql, new String[] { startChar + "%",
					startChar + "%", String.valueOf(startChar) });

			// The list is created only after rawQuery succeeds, so a failed query returns null,
			// while a failure during the row loop returns the areas read so far.
			list = new ArrayList<Area>();
			while (c.moveToNext()) {
				String areaName = c.getString(c.getColumnIndex("areaName"));
				String pinYin = c.getString(c.getColumnIndex("pinyin"));
				String py = c.getString(c.getColumnIndex("py"));
				String areaId = c.getString(c.getColumnIndex("areaId"));
				String level = c.getString(c.getColumnIndex("level"));
				// 过滤城市
				if(areaIdList!=null&&areaIdList.contains(areaId)){
					continue;
				}
				areaIdList.add(areaId);
				Area area = new Area();
				area.setAreaId(areaId);
				area.setAreaName(areaName);
				area.setPinyin(pinYin);
				area.setShouzimu(py);
				area.setLevel(level);
				list.add(area);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 获取某市里的所有区
	 * 
	 * @param context
	 * @param provinceAreaId
	 * @return
	 */

	public static ArrayList<Area> getDistrictInProvienceAndCity(Context context,
			String provinceAreaId,boolean isOpen) {
		
		// The two outer branches differ only in the table, citys_all when isOpen is true and citys
		// otherwise; within each, only the length of the areaId prefix changes.
		String sql;
		String[] selectionArgs;
		//如果是直辖市直接取前两位，否则取前四位，查询该短区
		if (isOpen) {
			if (provinceAreaId.equals("310000")||provinceAreaId.equals("500000")||provinceAreaId.equals("120000")||provinceAreaId.equals("110000")) {
				sql = "select distinct * from citys_all where "
						+ "level = '3' and " + "areaId like ?";
				// For these four ids, "110000" for example gives the pattern "11%".
				selectionArgs = new String[] { provinceAreaId.substring(0, 2) + "%" };
			} else {
				sql = "select distinct * from citys_all where "
						+ "level = '3' and " + "areaId like ?";
				// Any other id keeps four characters, so "123456" gives "1234%"; a null id or one
				// shorter than four characters throws here, before the try, and reaches the
				// caller.
				selectionArgs = new String[] { provinceAreaId.substring(0, 4) + "%" };
			}
		} else {
			if (provinceAreaId.equals("310000")||provinceAreaId.equals("500000")||provinceAreaId.equals("120000")||provinceAreaId.equals("110000")) {
				sql = "select distinct * from citys where "
						+ "level = '3' and " + "areaId like ?";
				selectionArgs = new String[] { provinceAreaId.substring(0, 2) + "%" };
			} else {
				sql = "select distinct * from citys where "
						+ "level = '3' and " + "areaId like ?";
				selectionArgs = new String[] { provinceAreaId.substring(0, 4) + "%" };
			}
		}
		
		Cursor c = null;
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		ArrayList<Area> districtAreaList = null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);

			districtAreaList = new ArrayList<Area>();
			while (c.moveToNext()) {
				String areaName = c.getString(c.getColumnIndex("areaName"));
				String pinYin = c.getString(c.getColumnIndex("pinyin"));
				String py = c.getString(c.getColumnIndex("py"));
				String areaId = c.getString(c.getColumnIndex("areaId"));
				String level = c.getString(c.getColumnIndex("level"));
				Area area = new Area();
				area.setAreaId(areaId);
				area.setAreaName(areaName);
				area.setPinyin(pinYin);
				area.setShouzimu(py);
				area.setLevel(level);
				districtAreaList.add(area);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike most lookups here, a failure after the query returns null instead of a
			// partial list, because this line resets the result.
			districtAreaList = null;
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return districtAreaList;

	}

	/**
	 * 根据名称找到地区的areaId
	 * 
	 * @param name
	 * @param context
	 * @return
	 */
	public static String getAreaInfoByName(String name, Context context) {
		String areaId = null;
		// Matches the name anywhere in areaName over citys_all and returns the areaId of the first
		// row; unlike getAreaIdByName, no suffix characters are stripped, so "X市" must appear as
		// written.
		String sql = "select DISTINCT * from citys_all where areaName like ?";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { "%" + name + "%" });
			if (cursor.moveToNext()) {
				areaId = cursor.getString(cursor.getColumnIndex("areaId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return areaId;
	}

	/**
	 * 根据areaId找到地区名称
	 * 
	 * @param areaId
	 * @param context
	 * @return
	 */
	public static String getAreaProvinceByName(String areaId, Context context) {
		String province = null;
		// Takes an areaId and returns that row's areaName, the same lookup getAreaNameById runs
		// with DISTINCT added; the result is null when nothing matches.
		String sql = "select DISTINCT areaName from citys_all where areaId = ?";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(areaId) });
			if (cursor.moveToNext()) {
				province = cursor
						.getString(cursor.getColumnIndex("areaName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return province;
	}

	/**
	 * 更新本地商家信息
	 * 
	 * @param shopInfo
	 * @param context
	 */
	public static void updateShopInfo(MyShopInfo shopInfo, Context context) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		// getStatistic is read before the try; its grade values feed the first five placeholders
		// of the update below.
		ShopGrade shopGrade = shopInfo.getStatistic();
		
		StringBuffer buf = new StringBuffer();
		String album = "";
		// The album list is folded into one comma-separated text: a single item is stored as-is,
		// while [a, b, c] builds "a,b,c," and the regex ",$" strips the final comma to leave
		// "a,b,c". An empty list yields "", and a null list leaves album as "".
		if(shopInfo.getAlbum()!=null){
			if(shopInfo.getAlbum().size()==1){
				album = shopInfo.getAlbum().get(0);
			}else{
				for(int i=0;i<shopInfo.getAlbum().size();i++){
					buf.append(shopInfo.getAlbum().get(i)+",");
				}
				album = buf.toString().replaceAll(",$", "");
			}
		}
		
		// This statement writes only the row for the current "shop_id" preference. Any exception
		// is discarded without a log.
		String updateValuesSql = "update shopInfo set "
				+ "visitCount=?, "
				+ "praiseCount=?, "
				+ "fansCount=?, "
				+ "hot=?, "
				+ "level=?, "
				+ "leftMoney=?, "
				+ "youji=?, "
				+ "lvse=?, "
				+ "wuhai=? "
				+ ",shopAlbum=? "
				+ "where shopId=?";
		// Arguments follow the placeholders in order: nine counters and flags, then shopAlbum,
		// then the shopId from preferences. String.valueOf turns a null object into the text
		// "null", which would then be stored.
		Object[] updateArgs = new Object[] {
				String.valueOf(shopGrade.getVisitors()),
				String.valueOf(shopGrade.getPraises()),
				String.valueOf(shopGrade.getFans()),
				String.valueOf(shopGrade.getHot()),
				String.valueOf(shopGrade.getLevel()),
				String.valueOf(shopInfo.getBalance()),
				String.valueOf(shopInfo.getOrganic()),
				String.valueOf(shopInfo.getGreen()),
				String.valueOf(shopInfo.getHarmless()),
				album,
				String.valueOf(MyApplication.getApplicationInstance().sp.getValue("shop_id")) };
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			// If no row has that shopId, the update changes nothing and no row is created;
			// saveShopInfo is the path that inserts.
			db.execSQL(updateValuesSql, updateArgs);
		} catch (Exception e) {

		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {

			}

		}

	}
	
	/**
	 * 保存商家信息入本地数据库
	 * 
	 * @param hashMap
	 */
	public static void saveShopInfo(Context context,HashMap<String, Object> hashMap) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		// Values are taken from the map by fixed keys with unchecked casts; a null album leaves
		// shopAlbum as an empty text.
		String shopImgs = (String) hashMap.get("images");
		//获取相册
		ArrayList<String> album = (ArrayList<String>) hashMap.get("album");
		StringBuffer buf = new StringBuffer("");
		
		String albumStr = "";
		if(album!= null){
			if(album.size()==1){
				albumStr = album.get(0);
			}else{
				for(int i=0;i<album.size();i++){
					buf.append(album.get(i)+",");
				}
				albumStr = buf.toString().replaceAll(",$", "");
			}
		}
	
		// Contacts use the same join rule, so [x, y] is stored as "x,y". This list is read without
		// a null check, so the map must hold a "contacts" entry.
		ArrayList<String> conTacts = (ArrayList<String>) hashMap.get("contacts");
		StringBuffer buf1 = new StringBuffer("");
		String contactsStr = "";
		if(conTacts.size()==1){
			contactsStr=conTacts.get(0);
		}else{
			for(int i=0;i<conTacts.size();i++){
				buf1.append(conTacts.get(i)+",");
			}
			contactsStr = buf1.toString().replaceAll(",$", "");
		}

		// The map must also hold an "address" map; its four keys fill shopProvince, shopCity,
		// shopArea and shopPlace, and a missing key stores null.
		HashMap<String, String> address = (HashMap<String, String>) hashMap
				.get("address");
		String province = address.get("province");
		String city = address.get("city");
		String area = address.get("area");
		String place = address.get("place");
		Cursor c = null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			String shopId = (String) hashMap.get("shopId");
			String queryBySid = "select * from shopInfo where shopId=?";
			// This cursor only supplies a row count to choose between insert and update; its rows
			// are never read.
			c = db.rawQuery(queryBySid, new String[] { String.valueOf(shopId) });
			ContentValues vs = new ContentValues();

			vs.put("shopId", shopId);
			vs.put("shopUrl", (String) hashMap.get("shopUrl"));
			vs.put("shopImgs", shopImgs);
			vs.put("shopAlbum", albumStr);
			vs.put("shopName", (String) hashMap.get("name"));
			// The counters, the balance and the three flag columns are always written as "0", on
			// update as well as insert, so saving resets any values updateShopInfo wrote earlier.
			vs.put("visitCount", "0");
			vs.put("praiseCount", "0");
			vs.put("fansCount", "0");
			vs.put("hot", "0");
			vs.put("level", "0");
			vs.put("shopProvince", province);
			vs.put("shopCity", city);
			vs.put("shopArea", area);
			vs.put("shopPlace", place);
			vs.put("leftMoney", "0");
			vs.put("category", (String) hashMap.get("category"));
			vs.put("categoryName", (String) hashMap.get("categoryName"));
			vs.put("contacts", contactsStr);
			vs.put("description", (String) hashMap.get("description"));
			vs.put("cityCode", (String) hashMap.get("cityCode"));
			
			vs.put("youji", "0");
			vs.put("lvse", "0");
			vs.put("wuhai", "0");

			// With no row for this shopId, a new row is inserted; otherwise every row with that
			// shopId is overwritten with the same values.
			if (c.getCount() <= 0) {
				db.insert("shopInfo", null, vs);
			} else {
				db.update("shopInfo", vs, "shopId=?",
						new String[] { (String) hashMap.get("shopId") });
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 获取当前商家详细信息
	 * 
	 * @return
	 */
	public static MyShopInfo getShopAllInfo(Context context) {
		MyShopInfo info = null;
		SqliteDBHelper helper=null;
		
		// Reads the row for the "shop_id" preference, the same key that updateShopInfo and
		// updateAlbum write under; info stays null when no row matches.
		String select = "select * from shopInfo where shopId=?";
		String[] selectionArgs = new String[] { String.valueOf(
				MyApplication.getApplicationInstance().sp.getValue("shop_id")) };
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			c = db.rawQuery(select, selectionArgs);
			if (c.moveToNext()) {
				 info = new MyShopInfo();
				 info.setId(c.getString(c.getColumnIndex("shopId")));
				 String img = c.getString(c.getColumnIndex("shopImgs"));
				 info.setLogo(img);
				 //整理商家相册
				ArrayList<String> album = new ArrayList<String>();
				String albumStr = c.getString(c.getColumnIndex("shopAlbum"));
				// Reverses the join done when saving: "a,b,c" splits into three items, and text
				// without a comma becomes a one-item list, so an empty shopAlbum gives [""]. split
				// drops trailing empty parts, so "a,b," gives two items. A NULL column makes
				// albumStr null, and the exception leaves a partly filled info to be returned.
				if(albumStr.contains(",")){
					String [] str = albumStr.split(",");
					for(int i=0;i<str.length;i++){
						album.add(str[i]);
					}
				}else{
					album.add(albumStr);
				}
				 info.setAlbum(album);
				 info.setName(c.getString(c.getColumnIndex("shopName")));
				 info.setShopUrl(c.getString(c
						.getColumnIndex("shopUrl")));
				//整理商家相关数据
				ShopGrade statistic = new ShopGrade();
				statistic.setVisitors(c.getString(c.getColumnIndex("visitCount")));
				statistic.setPraises(c.getString(c.getColumnIndex("praiseCount")));
				statistic.setFans(c.getString(c.getColumnIndex("fansCount")));
				statistic.setHot(c.getString(c.getColumnIndex("hot")));
				statistic.setLevel(c.getString(c.getColumnIndex("level")));
				info.setStatistic(statistic);
				//整理商家地址
				ShopAddr address = new ShopAddr();
				address.setProvince(c.getString(c.getColumnIndex("shopProvince")));
				address.setCity(c.getString(c.getColumnIndex("shopCity")));
				address.setArea(c.getString(c.getColumnIndex("shopArea")));
				address.setPlace(c.getString(c.getColumnIndex("shopPlace")));
				info.setAddress(address);
				
				//整理商家其他信息
				info.setBalance(c.getString(c.getColumnIndex("leftMoney")));
				info.setCategory(c.getString(c.getColumnIndex("category")));
				info.setGreen(c.getString(c.getColumnIndex("lvse")));
				info.setOrganic(c.getString(c.getColumnIndex("youji")));
				info.setHarmless(c.getString(c.getColumnIndex("wuhai")));
				info.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
				
				//整理商家联系人信息
				ArrayList<String> contacts = new ArrayList<String>();
				// Contacts are split by the same rule as the album, with the same one-item and
				// empty-text cases.
				String conStr = c.getString(c.getColumnIndex("contacts"));
				if(conStr.contains(",")){
					String [] s = conStr.split(",");
					for(int i=0;i<s.length;i++){
						contacts.add(s[i]);
					}
				}else{
					contacts.add(conStr);
				}
				info.setContacts(contacts);
				info.setDesc(c.getString(c.getColumnIndex("description")));
				info.setCityCode(c.getString(c.getColumnIndex("cityCode")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return info;
	}
	
	
	/**
	 * 保存收货地址信息入本地数据库
	 * 
	 * @param recAddr
	 */
	public static void saveReceiveAddr(Context context,RecAddInfo recAddr) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try {
			// Nothing is written unless the address and its id are present; every call inserts a
			// new row, so saving the same id twice leaves two rows unless a table constraint
			// rejects the second.
			if(recAddr!=null&&recAddr.getId()!=null){
				helper = new SqliteDBHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues vs = new ContentValues();
				
				vs.put("addrId", recAddr.getId());
				vs.put("name", recAddr.getName());
				vs.put("contact", recAddr.getContact());
				vs.put("province", recAddr.getProvince());
				vs.put("city", recAddr.getCity());
				vs.put("area", recAddr.getArea());
				vs.put("place", recAddr.getPlace());
				// getIsActive is stored in the isDefault column, which getDefaultRecvAddr later
				// compares to '1'.
				vs.put("isDefault", recAddr.getIsActive());
				vs.put("cityCode", recAddr.getCityCode());
				
				// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
				// throwing, and that result is not checked.
				db.insert("receiveAddr", null, vs);
			}
			
		} catch (Exception e) {
			e.toString();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {

			}

		}
	}
	
	/**
	 * 获取本地存储所有收货地址
	 * 
	 * @return
	 */
	public static ArrayList<RecAddInfo> getAllRecvAddrs(Context context) {
		// Rows are returned in cursor order; the list is empty when the table is empty or the
		// query fails, and rows read before a failure are kept.
		ArrayList<RecAddInfo> recAddrs = new ArrayList<RecAddInfo>();
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			String select = "select * from receiveAddr";
			c = db.rawQuery(select, null);
			while (c.moveToNext()) {
				RecAddInfo info = new RecAddInfo();
				info.setArea(c.getString(c.getColumnIndex("area")));
				info.setCity(c.getString(c.getColumnIndex("city")));
				info.setCityCode(c.getString(c.getColumnIndex("cityCode")));
				info.setContact(c.getString(c.getColumnIndex("contact")));
				info.setId(c.getString(c.getColumnIndex("addrId")));
				info.setName(c.getString(c.getColumnIndex("name")));
				info.setPlace(c.getString(c.getColumnIndex("place")));
				info.setProvince(c.getString(c.getColumnIndex("province")));
				info.setIsActive(c.getString(c.getColumnIndex("isDefault")));
				recAddrs.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return recAddrs;
	}
	
	/**
	 * 获取本地存储默认收货地址
	 * 
	 * @return
	 */
	public static RecAddInfo getDefaultRecvAddr(Context context) {
		RecAddInfo info = null;
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			// Only the first row with isDefault '1' is returned. setRecvAddrAsDefault leaves at
			// most one such row, but saveReceiveAddr can insert further rows with '1'.
			String select = "select * from " +
							"receiveAddr "
							+ "where isDefault='1'";
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			c = db.rawQuery(select, null);
			if (c.moveToNext()) {
				info = new RecAddInfo();
				info.setArea(c.getString(c.getColumnIndex("area")));
				info.setCity(c.getString(c.getColumnIndex("city")));
				info.setCityCode(c.getString(c.getColumnIndex("cityCode")));
				info.setContact(c.getString(c.getColumnIndex("contact")));
				info.setId(c.getString(c.getColumnIndex("addrId")));
				info.setName(c.getString(c.getColumnIndex("name")));
				info.setPlace(c.getString(c.getColumnIndex("place")));
				info.setProvince(c.getString(c.getColumnIndex("province")));
				info.setIsActive(c.getString(c.getColumnIndex("isDefault")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return info;
	}
	
	/**
	 * 根据id获取本地存储的收货地址
	 * 
	 * @return
	 */
	public static RecAddInfo getRecvAddr(Context context,String addrId) {
		RecAddInfo info = null;
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			String select = "select * from " +
							"receiveAddr "
							+ "where addrId=?";
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			// A null addrId becomes the text "null" through String.valueOf, so it matches only a
			// row whose addrId is that literal text.
			c = db.rawQuery(select, new String[] { String.valueOf(addrId) });
			if (c.moveToNext()) {
				info = new RecAddInfo();
				info.setArea(c.getString(c.getColumnIndex("area")));
				info.setCity(c.getString(c.getColumnIndex("city")));
				info.setCityCode(c.getString(c.getColumnIndex("cityCode")));
				info.setContact(c.getString(c.getColumnIndex("contact")));
				info.setId(c.getString(c.getColumnIndex("addrId")));
				info.setName(c.getString(c.getColumnIndex("name")));
				info.setPlace(c.getString(c.getColumnIndex("place")));
				info.setProvince(c.getString(c.getColumnIndex("province")));
				info.setIsActive(c.getString(c.getColumnIndex("isDefault")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return info;
	}
	
	/**
	 * 根据id删除收货地址，从本地存储
	 * 
	 * @return
	 */
	public static void deleteRecvAddr(Context context,String addrId) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		String deleteRcevAddr ;
		Object[] bindArgs = new Object[0];
		// A null addrId deletes every saved address; the empty bindArgs array fits that statement,
		// which has no placeholder.
		if(addrId==null){
			deleteRcevAddr="delete from receiveAddr";
		}else{
			deleteRcevAddr="delete from receiveAddr "
					+"where addrId=?";
			bindArgs = new Object[] { addrId };
		}
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			db.execSQL(deleteRcevAddr, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
	
	/**
	 * 设定某个收货地址为默认，其它的全部设为false
	 * 
	 * @return
	 */
	public static void setRecvAddrAsDefault(Context context,String addrId) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		String updateDefaultAddr ;
		// Order matters: clearing all rows first and then setting one leaves only the rows with
		// this addrId marked '1'. If addrId matches nothing, no address is default afterwards.
		updateDefaultAddr="update receiveAddr set isDefault = '1' where addrId=?";
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			//先把所有地址全部取消为非默认收货地址
			db.execSQL("update receiveAddr set isDefault = '0'");
			//将活动地址更新为默认收货地址
			db.execSQL(updateDefaultAddr, new Object[] { String.valueOf(addrId) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
	
	/**
	 * 保存顶级类别
	 * 
	 * @param cis
	 */
	public static void saveTopCate(Context context,Categories cis) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try {
			// A row is inserted only when cis and its code are non-null; each call adds a row, so
			// saving the same code again creates a duplicate unless a table constraint rejects it.
			if(cis!=null&&cis.getCode()!=null){
				helper = new SqliteDBHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues vs = new ContentValues();
				vs.put("name", cis.getName());
				vs.put("code", cis.getCode());
				vs.put("icon", cis.getIcon());
				
				db.insert("topCate", null, vs);
			}
			
		} catch (Exception e) {
			e.toString();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {

			}

		}
	}
	
	/**
	 * 删除顶级类别
	 * 
	 * @return
	 */
	public static void deleteTopCate(Context context,String code) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		String deleteTopCate ;
		Object[] bindArgs = new Object[0];
		// Same rule as deleteRecvAddr: null clears the whole topCate table, while a code removes
		// only the matching rows.
		if(code==null){
			deleteTopCate="delete from topCate";
		}else{
			deleteTopCate="delete from topCate "
					+"where code=?";
			bindArgs = new Object[] { code };
		}
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			db.execSQL(deleteTopCate, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
	
	/**
	 * 查询出本地库所有顶级类别
	 * 
	 * @return
	 */
	public static ArrayList<Categories> getAllTopCate(Context context) {
		// Returns every saved category in cursor order; the list is empty for an empty table or a
		// failed query.
		ArrayList<Categories> cateList = new ArrayList<Categories>();
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			String select = "select * from topCate";
			c = db.rawQuery(select, null);
			while (c.moveToNext()) {
				Categories cis = new Categories();
				cis.setName(c.getString(c.getColumnIndex("name")));
				cis.setCode(c.getString(c.getColumnIndex("code")));
				cis.setIcon(c.getString(c.getColumnIndex("icon")));
				cateList.add(cis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return cateList;
	}
	
	/**
	 * 更新图片头数据
	 * 
	 * @param list
	 */
	public static void updateAlbum(Context context, ArrayList<String> list) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try{
			StringBuffer buf = new StringBuffer("");
			String albums="";
			// Uses the album join rule from updateShopInfo: one item as-is, several joined with
			// the trailing comma removed. The text replaces shopAlbum on the row for the current
			// "shop_id" preference, and no row is created if none matches.
			if(list.size()==1){
				albums=list.get(0);
			}else{
				for(int i=0;i<list.size();i++){
					buf.append(list.get(i)+",");
				}
				albums = buf.toString().replaceAll(",$", "");
			}
			String albumSql = "update shopInfo set shopAlbum = ? where shopId = ?";
			Object[] albumArgs = new Object[] { albums,
					String.valueOf(MyApplication.getApplicationInstance().sp.getValue("shop_id")) };
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			db.execSQL(albumSql, albumArgs);
		}catch(Exception e){
			
		}finally{
			db.close();
			helper.close();
		}
	}
	
	/**
	 * 重建商家信息表并删除商品相关表
	 */
	public static void updateDatabases(Context context) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try{
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			
			// Each table's rows are deleted before it is dropped; shopInfo is then recreated with
			// the column set the other shopInfo methods read and write, so all saved shop data is
			// lost.
			db.execSQL("delete from shopInfo;");
			db.execSQL("drop table shopInfo;");
			db.execSQL("create table shopInfo (_id integer primary key not null, shopId text, shopType text, shopUrl text, shopImgs text, shopAlbum text, shopName text, youji text, lvse text, wuhai text, visitCount text, praiseCount text, fansCount text,hot text, level text, shopProvince text, shopCity text, shopArea text, shopPlace text, leftMoney text,category text, categoryName text, contacts text, description text, cityCode text)");
			
			// series and the two goods tables are dropped and not recreated here. The statements
			// run one by one without a transaction, and the first one that throws, such as a drop
			// of a table that is not there, skips the rest and is ignored.
			db.execSQL("delete from series;");
			db.execSQL("drop table series;");
			db.execSQL("delete from mygoodsOffline;");
			db.execSQL("drop table mygoodsOffline;");
			db.execSQL("delete from mygoodsOnline;");
			db.execSQL("drop table mygoodsOnline;");
		}catch(Exception e){
			
		}finally{
			db.close();
			helper.close();
		}
	}

	/**
	 * 保存城市选择存入本地数据库citySel表
	 * 
	 * @param citySel
	 */
	public static void saveCitySel(Context context,CityInfoDiyu citySel) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try {
			// citySel gets one new row per call; the area code goes into the code column, which
			// deleteCitySel matches against.
			if(citySel!=null){
				helper = new SqliteDBHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues vs = new ContentValues();
				vs.put("name", citySel.getName());
				vs.put("pinyin", citySel.getPinyin());
				vs.put("py", citySel.getPy());
				vs.put("level", citySel.getLevel());
				vs.put("code", citySel.getCode());
				vs.put("topFont", citySel.getTopFont());
				
				db.insert("citySel", null, vs);
			}
			
		} catch (Exception e) {
			e.toString();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {

			}

		}
	}
	
	/**
	 * 根据topFont获取本地存储城市选择列表
	 * 
	 * @return
	 */
	public static List<CityInfoDiyu> getCitySel(Context context,String topFont) {
		List<CityInfoDiyu> itemList = new ArrayList<CityInfoDiyu>();
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			// Rows are filtered by an exact topFont; a null topFont is searched as the text
			// "null".
			String select = "select * from citySel where topFont = ?";
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			c = db.rawQuery(select, new String[] { String.valueOf(topFont) });
			while (c.moveToNext()) {
				CityInfoDiyu item = new CityInfoDiyu();
				item.setName(c.getString(c.getColumnIndex("name")));
				item.setPinyin(c.getString(c.getColumnIndex("pinyin")));
				item.setPy(c.getString(c.getColumnIndex("py")));
				item.setLevel(c.getString(c
						.getColumnIndex("level")));
				item.setCode(c.getString(c
						.getColumnIndex("code")));
				item.setTopFont(c.getString(c
						.getColumnIndex("topFont")));
				itemList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return itemList;
	}
	
	/**
	 * 查询出本地库citySel表中所有城市
	 * 
	 * @return
	 */
	public static ArrayList<CityInfoDiyu> getAllCityAll(Context context) {
		// Reads every row of citySel, the table saveCitySel fills; citys_all is not touched here.
		ArrayList<CityInfoDiyu> cityList = new ArrayList<CityInfoDiyu>();
		SqliteDBHelper helper=null;
		
		Cursor c = null;
		SQLiteDatabase db=null;
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getReadableDatabase();
			String select = "select * from citySel";
			c = db.rawQuery(select, null);
			while (c.moveToNext()) {
				CityInfoDiyu cis = new CityInfoDiyu();
				cis.setName(c.getString(c.getColumnIndex("name")));
				cis.setPinyin(c.getString(c.getColumnIndex("pinyin")));
				cis.setPy(c.getString(c.getColumnIndex("py")));
				cis.setLevel(c.getString(c.getColumnIndex("level")));
				cis.setCode(c.getString(c.getColumnIndex("code")));
				cis.setTopFont(c.getString(c.getColumnIndex("topFont")));
				cityList.add(cis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
				db.close();
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return cityList;
	}
	
	/**
	 * 删除城市选择信息，通过城市地区码areaId,为null则删除全部信息
	 * 
	 * @return
	 */
	public static void deleteCitySel(Context context,String areaId) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		String deleteCity ;
		Object[] bindArgs = new Object[0];
		// A null areaId empties citySel; otherwise the rows whose code equals the id are removed.
		if(areaId==null){
			deleteCity="delete from citySel";
		}else{
			deleteCity="delete from citySel "
					+"where code=?";
			bindArgs = new Object[] { areaId };
		}
		try {
			helper = new SqliteDBHelper(context);
			db = helper.getWritableDatabase();
			db.execSQL(deleteCity, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}
	
	
	/**
	 * 离线添加消息消息保存进数据库
	 * 
	 * @param message
	 */
	public static void saveMsg(Context context,EMMessage message,String tableName) {
		SQLiteDatabase db = null;
		SqliteDBHelper helper=null;
		
		try {
			if(message!=null){
				helper = new SqliteDBHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues vs = new ContentValues();
				// The body is cast to TextMessageBody, so only text messages are stored; any other
				// body type throws ClassCastException, which is caught, and nothing is inserted.
				TextMessageBody txtbody = (TextMessageBody) message.getBody();
				vs.put("fromUser", message.getFrom());
				// fromUser comes from getFrom and toUser from getUserName; tableName is supplied
				// by the caller and must name a table that has these five columns.
				vs.put("toUser", message.getUserName());
				vs.put("msg", txtbody.getMessage());
				vs.put("time", message.getMsgTime());
				vs.put("msgId", message.getMsgId());
				
				db.insert(tableName, null, vs);
			}
			
		} catch (Exception e) {
			e.toString();
		} finally {
			try {
				db.close();
				helper.close();
			} catch (Exception e2) {

			}

		}
	}
}
