/*
 * Stores searched addresses and a user's frequent addresses in the SQLite tables defined by
 * MyDbOpenHelper, through one shared instance. Every data method calls open(), works on the db
 * field, then calls close(), so callers never manage the connection and each call gets a fresh
 * helper and handle. Exceptions from SQLite are printed and swallowed, so a failure shows up only
 * as log output, a null list or an unchanged table.
 */
package com.evbefen.xiaomi.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evbefen.xiaomi.settings.FrequentAddressActivity.FrequentAddress;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	public static final DBManager dbInstance = new DBManager();
	/**
	 * Holds whichever connection the latest open() produced; each data method uses it only between
	 * its own open() and close() calls.
	 */
	private SQLiteDatabase db;
	
	public static DBManager getDbManager(){
		return dbInstance;
	}
	
	private DBManager(){
	}
    
    public boolean insertAddressToDb(AddressEntity addressEntity) {
    	boolean insertValue = false;
    	// A null entity returns false without touching the database; any non-null entity returns
    	// true even if the delete or insert below threw.
    	if(addressEntity != null){
    		open();
    		//1、删除相同的名字；
    		try{
    			// Deleting rows with the same title first means saving a title again replaces the
    			// old row instead of adding a second one.
    			db.delete(MyDbOpenHelper.TABLE_NAME, MyDbOpenHelper.NAME + " = ?", new String[]{addressEntity.getTitle()});
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    		
    		ContentValues cv = new ContentValues();
    		cv.put(MyDbOpenHelper.NAME, addressEntity.getTitle());
    		cv.put(MyDbOpenHelper.NO, addressEntity.getNo());
    		cv.put(MyDbOpenHelper.LON, addressEntity.getLon());
    		cv.put(MyDbOpenHelper.LAT, addressEntity.getLat());
    		cv.put(MyDbOpenHelper.SNIPPET, addressEntity.getSnippet());
    		cv.put(MyDbOpenHelper.CITY, addressEntity.getCity());
    		cv.put(MyDbOpenHelper.DISTRICT, addressEntity.getDistrict());
    		cv.put(MyDbOpenHelper.PROVINCE, addressEntity.getProvince());
    		// The count starts at 0 on every save, including when a title is replaced.
    		cv.put(MyDbOpenHelper.COUNT, 0);
    		
    		try{
    			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
    			// is only logged.
    			long success = db.insert(MyDbOpenHelper.TABLE_NAME, null, cv);
    			Log.v("", new StringBuilder().append(success).toString());
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    		close();
    		
    		insertValue = true;
    	}
        return insertValue;
    }//插入数据
    
	public List<AddressEntity> getAddressFromDB() {
		return getAddress(MyDbOpenHelper.TABLE_NAME);
	}
	
	public List<AddressEntity> getAddress(String table){
		open();
    	Cursor c;
    	List<AddressEntity> aeList = null;
		try{
			c = db.rawQuery("select  * from " + table , null);
			aeList = new ArrayList<AddressEntity>();
			while (c.moveToNext()) {
			    AddressEntity addressEntity = new AddressEntity();
			    addressEntity.setTitle(c.getString(c.getColumnIndex(MyDbOpenHelper.NAME)));
			    addressEntity.setNo(c.getInt(c.getColumnIndex(MyDbOpenHelper.NO)));
			    
			    addressEntity.setSnippet(c.getString(c.getColumnIndex(MyDbOpenHelper.SNIPPET)));
			    addressEntity.setLon(c.getDouble(c.getColumnIndex(MyDbOpenHelper.LON)));
			    addressEntity.setLat(c.getDouble(c.getColumnIndex(MyDbOpenHelper.LAT)));
			    addressEntity.setCity(c.getString(c.getColumnIndex(MyDbOpenHelper.CITY)));
			    addressEntity.setDistrict(c.getString(c.getColumnIndex(MyDbOpenHelper.DISTRICT)));
			    addressEntity.setProvince(c.getString(c.getColumnIndex(MyDbOpenHelper.PROVINCE)));
			    // Inserting at index 0 reverses the cursor order: rows read as A, B, C give the
			    // list C, B, A.
			    aeList.add(0,addressEntity);
			}
			c.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
        // Null only if the query threw before the list was made; a failure while reading rows
        // returns the rows read so far.
        return aeList;
    }
	
	public List<FrequentAddress> getFrequentAddress(){
		open();
    	Cursor c;
    	List<FrequentAddress> aeList = null;
		try{
			c = db.rawQuery("select  * from " + MyDbOpenHelper.FREQUENT_ADDRESS_TABLE , null);
			aeList = new ArrayList<FrequentAddress>();
			while (c.moveToNext()) {
				FrequentAddress addressEntity = new FrequentAddress();
			    addressEntity.setLon(c.getDouble(c.getColumnIndex(MyDbOpenHelper.ADDRESS_LON)));
			    addressEntity.setLat(c.getDouble(c.getColumnIndex(MyDbOpenHelper.ADDRESS_LAT)));
			    addressEntity.setCityNo(c.getInt(c.getColumnIndex(MyDbOpenHelper.ADDRESS_CITY_NO)));
			    // The _id is kept so deleteFrequentAddress and updateFrequentAddress can target
			    // this exact row.
			    addressEntity.setId(c.getInt(c.getColumnIndex("_id")));
			    addressEntity.setAddress(c.getString(c.getColumnIndex(MyDbOpenHelper.ADDRESS)));
			    aeList.add(0,addressEntity);
			}
			c.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
        return aeList;
	}

	public void open() {
		// Each call builds a new helper; the first call on a device creates the tables through the
		// helper's onCreate.
		db = new MyDbOpenHelper().getReadableDatabase();
    }
	
	public void close(){
		// The guard makes close() a no-op before any open() or once the connection is already
		// closed.
		if(db != null && db.isOpen()){
    		db.close();
    	}
	}
	
	public void insertIntoFrequentAddress(FrequentAddress entry){
		open();
		// No _id is put, so SQLite assigns one and the entry's own id stays as it was; reloading
		// through getFrequentAddress yields the new id.
		ContentValues cv = new ContentValues();
		cv.put(MyDbOpenHelper.ADDRESS, entry.getAddress());
		cv.put(MyDbOpenHelper.ADDRESS_CITY_NO, entry.getCityNo());
		cv.put(MyDbOpenHelper.ADDRESS_LON, entry.getLon());
		cv.put(MyDbOpenHelper.ADDRESS_LAT, entry.getLat());
		try{
			long success = db.insert(MyDbOpenHelper.FREQUENT_ADDRESS_TABLE, null, cv);
			Log.v("", new StringBuilder().append(success).toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
	}
	
	public void deleteFrequentAddress(FrequentAddress entry){
		open();
		try{
			// Rows are matched by the id that getFrequentAddress read from _id.
			String delstr = "delete from " + MyDbOpenHelper.FREQUENT_ADDRESS_TABLE + " where _id = " + "\"" + entry.getId() + "\"";
			db.execSQL(delstr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
	}
	
	public void updateFrequentAddress(FrequentAddress entry){
		open();
		ContentValues cv = new ContentValues();
		cv.put(MyDbOpenHelper.ADDRESS, entry.getAddress());
		cv.put(MyDbOpenHelper.ADDRESS_CITY_NO, entry.getCityNo());
		cv.put(MyDbOpenHelper.ADDRESS_LON, entry.getLon());
		cv.put(MyDbOpenHelper.ADDRESS_LAT, entry.getLat());
		try{
			// All four columns are overwritten from the entry; when no row has this _id the update
			// changes nothing and no error is reported.
			db.update(MyDbOpenHelper.FREQUENT_ADDRESS_TABLE, cv, "_id = " + entry.getId(), null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
	}
}
