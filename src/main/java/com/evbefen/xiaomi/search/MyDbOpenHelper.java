/*
 * Names the database file, its three tables and their columns, and creates those tables the first
 * time a DBManager call opens the database. The constructor takes its context from CoreData's
 * shared instance, so it can be built anywhere with no arguments, but only once that instance can
 * supply an application context. The schema version is fixed at 1 and onUpgrade does nothing, so
 * an existing file keeps the tables it was first created with.
 */
package com.evbefen.xiaomi.search;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbefen.xiaomi.CoreData;

public class MyDbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Changing this name opens a different, empty file rather than carrying over rows from the
	 * existing one.
	 */
	static final String DB_NAME = "xiaomidb_four";
	static final String TABLE_NAME = "address_table";
	static final String USED_ADDRESS_TABLE = "used_address_table";
	static final String FREQUENT_ADDRESS_TABLE = "frequent_address_table";
	static final String NAME = "name";
	static final String COUNT = "count";
	static final String LAT = "lat";
	static final String LON = "lon";
	static final String SNIPPET = "snippet";
	static final String CITY = "city";
	static final String DISTRICT = "district";
	static final String PROVINCE = "province";
	static final String NO = "no";
	
	/**
	 * Columns of the used-address table, one matching set for the start point and one for the end
	 * point.
	 */
	static final String FROM_NAME = "from_name";
    static final String FROM_CITY = "from_city";
    static final String FROM_PROVINCE = "from_province";
    static final String FROM_DISTRICT = "from_district";
    static final String FROM_NO = "from_no";
    static final String FROM_SNIPPET = "from_snippet";
    static final String FROM_LAT = "from_lat";
    static final String FROM_LON = "from_lon";
    static final String TO_NAME = "to_name";
    static final String TO_CITY = "to_city";
    static final String TO_PROVINCE = "to_province";
    static final String TO_DISTRICT = "to_district";
    static final String TO_NO = "to_no";
    static final String TO_SNIPPET = "to_snippet";
    static final String TO_LAT = "to_lat";
    static final String TO_LON = "to_lon";
	
    static final String ADDRESS_LAT = "address_lat";
    static final String ADDRESS_LON = "address_lon";
    static final String ADDRESS_CITY_NO = "city_no";
    static final String ADDRESS = "address";
    
	public MyDbOpenHelper() {
		super(CoreData.sharedInstance().getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table uses _id INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never hands out the id
		// of a deleted row again.
		String sql = "CREATE TABLE "
		        + TABLE_NAME
		        + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
		        + NAME + " TEXT," 
		        + COUNT + " INTEGER,"
		        + LAT + " REAL,"
		        + LON + " REAL,"
		        + SNIPPET + " TEXT,"
		        + NO + " INTEGER,"
		        + PROVINCE + " TEXT,"
		        + CITY + " TEXT,"
		        + DISTRICT + " TEXT"
		        + ")";
		
		String sql1 = "CREATE TABLE "
		        + USED_ADDRESS_TABLE
		        + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
		        + FROM_NAME + " TEXT,"
		        + FROM_CITY + " TEXT,"
		        + FROM_PROVINCE + " TEXT,"
		        + FROM_DISTRICT + " TEXT,"
		        + FROM_NO + " INTEGER,"
		        + FROM_SNIPPET + " TEXT,"
		        + FROM_LAT + " REAL,"
		        + FROM_LON + " REAL,"
		        + TO_NAME + " TEXT,"
		        + TO_CITY + " TEXT,"
		        + TO_PROVINCE + " TEXT,"
		        + TO_DISTRICT + " TEXT,"
		        + TO_NO + " INTEGER,"
		        + TO_SNIPPET + " TEXT,"
		        + TO_LAT + " REAL,"
		        + TO_LON + " REAL"
		        + ")";
		
		// These columns must match what DBManager reads and writes for frequent addresses: text
		// address, integer city number, and latitude and longitude as REAL.
		String sql2 = "CREATE TABLE "
		        + FREQUENT_ADDRESS_TABLE
		        + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
		        + ADDRESS + " TEXT,"
		        + ADDRESS_CITY_NO + " INTEGER,"
		        + ADDRESS_LAT + " REAL,"
		        + ADDRESS_LON + " REAL"
		        + ")";
        // If one CREATE fails, the exception is logged and rethrown so the version is not
        // recorded and onCreate runs again on the next open.
        try {
			db.execSQL(sql);
			db.execSQL(sql1);
			db.execSQL(sql2);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Empty, so raising the version passed in the constructor would not change any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
