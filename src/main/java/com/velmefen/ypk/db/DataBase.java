/*
 * Stores and reads back local app records in the four SQLite tables that DBHelper creates: search
 * entries, same-city-buy product rows, push messages and search history names. All instances share
 * the static helper; each method gets a database from it, runs one query, insert, update or
 * delete, closes the database and returns a row id, an affected-row count or a freshly built list.
 * The add methods first query for a matching row and then either insert or update, so no
 * uniqueness constraint is needed in the tables.
 */
package com.velmefen.ypk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmefen.ypk.model.CityBuyProduct;
import com.velmefen.ypk.model.PushMessage;
import com.velmefen.ypk.model.Search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBase {

	/**
	 * Shared by every instance: each call to the constructor replaces it, and all methods read it,
	 * so instance methods depend on the most recently constructed DataBase.
	 */
	public static DBHelper helper = null;

	public DataBase(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Creates the helper only when none exists yet; later calls keep the first helper and ignore
	 * the context they pass.
	 */
	public static DBHelper getDbHelper(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper;
	}

	/**
	 * 添加其他搜索记录
	 */
	public long addOtherSearch(Search array) {
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean result;
		Cursor cursor = db.query(
				"search",
				null,
				"name = ?",
				new String[] { array.getName() }, null, null, null);
		// True when at least one stored row already has this name, which selects the update
		// branch.
		result = cursor.moveToNext();
		long num = 0;
		if (!result) { // 不存在
			ContentValues values = new ContentValues();
			values.put("id", array.getId());
			values.put("name", array.getName());
			values.put("time", array.getTime());
			// insert returns the new row id, or -1 if the insert fails.
			num = db.insert("search", null, values);
		} else { // 存在更新
			ContentValues values = new ContentValues();
			values.put("id", array.getId());
			values.put("name", array.getName());
			// On update a null time is left out, so the stored time stays unchanged instead of
			// being cleared; the insert branch puts the time in as given.
			if (array.getTime() != null) {
				values.put("time", array.getTime());
			}
			// The existence check above matches on name, but this update matches on id, so the
			// returned count is the number of rows whose id equals the passed id, which can be 0.
			num = db.update("search", values, "id = ?",
					new String[] { array.getId() });
		}
		cursor.close();
		db.close();
		return num;
	}

	/**
	 * 添加同城购
	 */
	public long addProductSameBuy(CityBuyProduct array) {
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean result;
		Cursor cursor = db
				.query("same_city_buy", null, "product_id = ?",
						new String[] { array.getId() }, null, null, null);
		// Products are keyed by product_id: a second add with the same id overwrites all six
		// columns, including num, rather than adding to the quantity.
		result = cursor.moveToNext();
		long num = 0;
		if (!result) { // 不存在
			ContentValues values = new ContentValues();
			values.put("product_id", array.getId());
			values.put("shopId", array.getShopId());
			values.put("price", array.getPrice());
			values.put("num", array.getNum());
			values.put("pic", array.getImage());
			values.put("name", array.getName());
			num = db.insert("same_city_buy", null, values);
		} else { // 存在更新
			ContentValues values = new ContentValues();
			values.put("product_id", array.getId());
			values.put("shopId", array.getShopId());
			values.put("price", array.getPrice());
			values.put("num", array.getNum());
			values.put("pic", array.getImage());
			values.put("name", array.getName());
			num = db.update("same_city_buy", values, "product_id = ?",
					new String[] { array.getId() });
		}
		System.out.println(array.toString());
		cursor.close();
		db.close();
		return num;
	}

	/**
	 * 查询所有历史搜索记录
	 */
	public ArrayList<Search> findAllSearch() {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<Search> relist = new ArrayList<Search>();
		Cursor cursor = db.query("search", new String[] { "id", "name", "time" },
				null, null, null, null, null);
		Search info;
		while (cursor.moveToNext()) {
			info = new Search();
			info.setId(cursor.getString(cursor.getColumnIndex("id")));
			info.setName(cursor.getString(cursor.getColumnIndex("name")));
			info.setTime(cursor.getString(cursor.getColumnIndex("time")));
			relist.add(info);
		}
		cursor.close();
		db.close();
		return relist;
	}

	/**
	 * 删除同城购
	 * 
	 * @param product_id 产品id
	 */
	public long deleteCityBuy(String product_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns how many rows were removed; 0 when no row has this product_id.
		int num = db.delete("same_city_buy",
				"product_id = ?", new String[] { product_id });
		db.close();
		return num;
	}

	/**
	 * 删除一条搜索记录
	 */
	public long deleteClock(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int num = db.delete("search", "id = ?", new String[] { id });
		db.close();
		return num;
	}

	/*
	 * 添加消息推送
	 * 
	 * @param messageTitle 消息内容
	 * 
	 * @param messageType 应用类型
	 * 
	 * @param txt 消息id
	 */
	public long addPushMessage(String messageTitle, int messageType,
			String txt, int flag) {
		long result = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_title", messageTitle);
		values.put("message_type", messageType);
		values.put("message_id", txt);
		// Stores the current time as milliseconds since the epoch; findAllPushMessage reads it
		// back with getLong.
		values.put("message_time", new Date().getTime());
		values.put("flag", flag);
		// Always inserts a new row; nothing here prevents two rows with the same message_id.
		result = db.insert("push_message", null, values);
		db.close();
		return result;
	}

	/**
	 * 根据同城购id查询
	 * 
	 * @param product_id
	 */
	public int qurraySameCity(String product_id) {
		int num = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("same_city_buy", new String[] { "num" },
				"product_id = ?", new String[] { product_id }, null, null,
				null);
		// Reads only the first matching row; returns 0 both when no row matches and when the
		// stored num is 0.
		if (cursor.moveToFirst()) {
			num = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		db.close();
		System.out.println("-------->" + num);
		return num;
	}

	/**
	 * 查询所有同城购
	 */
	public List<CityBuyProduct> findAllSameCity() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<CityBuyProduct> fujins = new ArrayList<CityBuyProduct>();
		Cursor cursor = db.query("same_city_buy", null, null, null, null,
				null, "id desc");
		CityBuyProduct cityBuyProduct;
		while (cursor.moveToNext()) {
			cityBuyProduct = new CityBuyProduct();
			cityBuyProduct.setId(cursor.getString(cursor.getColumnIndex("product_id")));
			cityBuyProduct.setShopId(cursor.getString(cursor.getColumnIndex("shopId")));
			cityBuyProduct.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			cityBuyProduct.setNum(cursor.getInt(cursor.getColumnIndex("num")));
			cityBuyProduct.setImage(cursor.getString(cursor.getColumnIndex("pic")));
			cityBuyProduct.setName(cursor.getString(cursor.getColumnIndex("name")));
			fujins.add(cityBuyProduct);
		}
		cursor.close();
		db.close();
		return fujins;
	}

	/**
	 * 查询所有消息
	 */
	public List<PushMessage> findAllPushMessage() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<PushMessage> fujins = new ArrayList<PushMessage>();
		Cursor cursor = db.query("push_message", null, null, null, null, null,
				"id desc");
		PushMessage pushMessage;
		while (cursor.moveToNext()) {
			pushMessage = new PushMessage();
			// The integer id is read as a string here.
			pushMessage.setId(cursor.getString(cursor.getColumnIndex("id")));
			pushMessage.setMessageTitle(cursor.getString(cursor
					.getColumnIndex("message_title")));
			pushMessage.setMessageType(cursor.getInt(cursor
					.getColumnIndex("message_type")));
			pushMessage.setMessageId(cursor.getString(cursor
					.getColumnIndex("message_id")));
			pushMessage.setMessageTime(cursor.getLong(cursor
					.getColumnIndex("message_time")));
			// The method name setFalg is used as it stands on PushMessage.
			pushMessage.setFalg(cursor.getInt(cursor.getColumnIndex("flag")));
			fujins.add(pushMessage);
		}
		cursor.close();
		db.close();
		return fujins;
	}

	/**
	 * 更新推送消息 根据message_id
	 * 
	 * @param messageTitle
	 *            消息标题
	 * @param messageType
	 *           应用类型
	 * @param message_id
	 * @param flag
	 */
	public long updatePushMessage(String messageTitle, int messageType,
			String message_id, int flag) {
		long num = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("message_title", messageTitle);
		values.put("message_type", messageType);
		values.put("message_id", message_id);
		values.put("message_time", new Date().getTime());
		values.put("flag", flag);
		// Updates every row with this message_id and refreshes its time; if none exists nothing is
		// inserted and 0 is returned.
		num = db.update("push_message", values, "message_id=?",
				new String[] { message_id });
		db.close();
		return num;
	}

	/**
	 * 删除所有推送消息
	 */
	public int deleteAllPushMessage() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes all rows; the return value is the number deleted.
		int num = db.delete("push_message", null, null);
		db.close();
		return num;
	}

	/**
	 * 删除所有同城购
	 */
	public int deleteAllCityBuy() {
		SQLiteDatabase db = helper.getWritableDatabase();
		int num = db.delete("same_city_buy", null, null);
		db.close();
		return num;
	}


	/**
	 * 添加搜索历史
	 * 
	 * @param name
	 */
	public long addHistory(String name) {
		long re = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean result;
		Cursor cursor = db.query("search_history", null, "name = ?",
				new String[] { name }, null, null, null);
		result = cursor.moveToNext();
		// An existing name is left as is, keeping its old id, so searching it again does not move
		// it to the top of findAllSearchHistory; in that case 0 is returned.
		if (!result) { // 不存在
			ContentValues values = new ContentValues();
			values.put("name", name);
			re = db.insert("search_history", null, values);
		}
		cursor.close();
		db.close();
		return re;
	}
	
	/**
	 * 查询所有搜索历史
	 */
	public List<String> findAllSearchHistory() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> fujins = new ArrayList<String>();
		// Newest first by id; for example names added as a, b, c come back as c, b, a.
		Cursor cursor = db.query("search_history", new String[]{"name"}, null, null, null,
				null, "id desc");
		while (cursor.moveToNext()) {
			fujins.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		db.close();
		return fujins;
	}
	
	/**
	 * 清除历史搜索
	 */
	public int deleteSearchHistory() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Empties the search_history table and returns the count of removed names; the separate
		// search table is not touched.
		int num = db.delete("search_history", null, null);
		db.close();
		return num;
	}


}
