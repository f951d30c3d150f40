package com.velmefen.ypk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Always opens the fixed "ypk.db" at version 5. Raising DATABASE_VERSION makes existing installs
 * run onUpgrade.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	//数据库的名字
	private static final String DATABASE_NAME = "ypk.db";
	//数据库的版本号
	private static final int DATABASE_VERSION = 5;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// 传入的名字、工厂和版本都被忽略，始终使用固定的数据库
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	//第一次创建数据库的时候调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		//历史搜索数据库
		db.execSQL("create table search_history ("
				+ "id integer primary key autoincrement, "
				+ "name varchar(20))");
		//首页消息推送数据库
		db.execSQL("create table push_message ("
				+ "id integer primary key autoincrement, "
				+ "message_title varchar(200),"//消息标题
				+ "message_type integer(2)," //应用类型
				+ "message_id varchar(50)," //消息ID
				+ "message_time varchar(50)," //消息时间
				+ "flag integer(1))"); //是否读过
		//同城购数据库
		db.execSQL("create table same_city_buy ("
				+ "id integer primary key autoincrement, "
				+ "product_id varchar(10),"//产品id
				+ "shopId varchar(10)," //商业id
				+ "price varchar(10)," //价格
				+ "num integer(10)," //数量
				+ "pic varchar(20)," //商品图片
				+ "name varchar(20))"); //商品名字
		//其他搜索记录数据库
		db.execSQL("create table search ("
				+ "id varchar(50), "
				+ "name varchar(20),"
				+ "time varchar(50))");
	}

	//当数据库更新的时候会调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//历史搜索表
		db.execSQL("DROP TABLE IF EXISTS 'search_history'");
		//首页消息推送表
		db.execSQL("DROP TABLE IF EXISTS 'push_message'");
		//同城购表
		db.execSQL("DROP TABLE IF EXISTS 'same_city_buy'");
		//其他搜索记录表
		db.execSQL("DROP TABLE IF EXISTS 'search'");
		// Every version change drops all four tables and recreates them, whatever oldVersion is,
		// so all stored rows are lost.
		onCreate(db);
	}

}
