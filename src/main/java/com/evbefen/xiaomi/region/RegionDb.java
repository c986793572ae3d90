/*
 * Opens a bundled SQLite region table, copying it from assets to dbPath on first use, and answers
 * lookups by id, parent, type and name pattern. Each lookup builds fresh RegionItem objects from a
 * cursor row; getRegion then assembles a Region by following parent_id links from the lowest given
 * level upward. createSingleton must run before getSingleton returns anything, and open must set
 * db before any query runs.
 */
package com.evbefen.xiaomi.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.maps2d.model.LatLng;
import com.evbefen.xiaomi.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RegionDb extends SQLiteOpenHelper {

  static RegionDb s_singleton;

  public static RegionDb getSingleton() {
    return s_singleton;
  }

  public static RegionDb createSingleton(Context context, String dbPath) {
    // The copy runs only when no file exists at dbPath, so an existing file is opened as is.
    assert (s_singleton == null);
    if( !FileUtil.fileIsExists(dbPath) ) {
      try {
        InputStream ips = context.getAssets().open(FileName);
        OutputStream outstm = new FileOutputStream(dbPath);
        FileUtil.streamTrans(ips, outstm);
        outstm.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The constructor also stores itself in s_singleton; open then sets db for all later queries.
    s_singleton = new RegionDb(context, dbPath);
    s_singleton.open();
    return s_singleton;
  }

  public static final String FileName = "drxm2.sqlite";
  public static final String t_region = "t";
  public static final String f_id = "f1", f_parent_id = "f2", f_name = "f3", f_type = "f4", f_latitude = "f5",
          f_longitude = "f6", f_weather_cityid = "f8";
  SQLiteDatabase db;

  private RegionDb(Context context, String dbPath) {
    // Version 1 with empty onCreate and onUpgrade means the helper never builds or migrates the
    // schema; the copied file supplies it.
    super(context, dbPath, null, 1);
    s_singleton = this;
  }
  
  public boolean isOpened() {
    return db != null;
  }

  public void open() {
    db = getReadableDatabase();
    assert (db != null);
    loadToCache();
  }

  public void onCreate(SQLiteDatabase db) {
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void close() {
    if (db != null) {
      db.close();
      db = null;
    }
  }

  void loadToCache() {
  }
  
  // 解码数据库中保存的坐标
  LatLng decode(double latitude,double longitude,int fid, int parentId)
  {
    // A zero or NaN value in either column gives (0,0) instead of decoding.
    if( latitude==0 || Double.isNaN(latitude) || longitude ==0 || Double.isNaN(longitude) )
      return new LatLng(0,0);
    // Each stored value has the parent id subtracted, is divided by the row's own id plus a fixed
    // offset, and then has a constant subtracted, so both the id and the parent id must match the
    // row the values came from.
    double lat = (latitude - parentId )/(fid+433) - 587;
    double lon = (longitude - parentId )/(fid+611)-291;
    return new LatLng(lat*1.0,lon*1.0);
  }
  
  private RegionItem regionFromResult(Cursor result) {
    RegionItem item = new RegionItem();
    // Column indexes follow the field order in SelectWhere; changing that select list means
    // changing these indexes.
    item.region_id = result.getInt(0);
    item.parent_id = result.getInt(1);
    item.region_name = result.getString(2);
    item.region_type = result.getInt(3);
    item.coord = decode(result.getDouble(4), result.getDouble(5), item.region_id, item.parent_id);
    return item;
  }  
  // 查询全国
  private static String SelectWhere = "SELECT "+f_id+","+f_parent_id+","+f_name+","+f_type+","+f_latitude+","+f_longitude+" FROM "+t_region+" WHERE ";
  public ArrayList<RegionItem> getAllRegion() {
    return getRegionList(f_id+"!=0");
  }
  public ArrayList<RegionItem> getRegionList(String condition) {
    // The list starts sized for 3000 rows, so a full-table read does not need to grow it often.
    ArrayList<RegionItem> arr = new ArrayList<RegionItem>(3000);
    String sql = SelectWhere+condition;
    Cursor result = db.rawQuery(sql, null);
    // Rows are walked until after the last one, so a query with no match returns an empty list.
    result.moveToFirst();
    while (!result.isAfterLast()) {
      RegionItem item = regionFromResult(result);
      arr.add(item);
      result.moveToNext();
    }
    result.close();
    return arr;
  }
  public RegionItem _getItemById(int region_id) {
    RegionItem item = null;
    String sql = SelectWhere+f_id+"="+region_id;
    Cursor result = db.rawQuery(sql, null);
    result.moveToFirst();
    if (!result.isAfterLast()) {
      item = regionFromResult(result);
    }
    result.close();
    return item;
  }

  public String getRegionNameById(int region_id) {
    RegionItem item = _getItemById(region_id);
    return (item != null ? item.region_name : null);
  }

  public RegionItem getRegionItemById(int region_id) {
    RegionItem item = _getItemById(region_id);
    return item;
  }
  
//  查询省
  public ArrayList<RegionItem> getRegion1List() {
    return getRegionList(f_type+"=1");
  }

  // 查询region下面的数据
  public ArrayList<RegionItem> getChildrenByParentId(int parentId) {
    return getRegionList(f_parent_id+"="+parentId);
  }
  
  public RegionItem getParent(int region_id) {
    RegionItem item = _getItemById(region_id);
    // Two lookups: the item itself, then its parent_id; either missing gives null.
    return (item != null ? _getItemById(item.parent_id) : null);
  }

  // 模糊查询
  public ArrayList<RegionItem> searchByString(String str) {
    ArrayList<RegionItem> arr = new ArrayList<RegionItem>();
    // This query leaves out the coordinate columns, so items from it keep coord null, and clone on
    // them throws.
    String sql = "SELECT "+f_id+","+f_parent_id+","+f_name+","+f_type+" FROM "+t_region+" WHERE "+f_name+" LIKE ?";
    // The search text is bound as a parameter and wrapped in % on both sides, matching any name
    // that contains it.
    Cursor result = db.rawQuery(sql, new String[] { "%" + str + "%" });
    result.moveToFirst();
    while (!result.isAfterLast()) {
      RegionItem item = new RegionItem();
      item.region_id = result.getInt(0);
      item.parent_id = result.getInt(1);
      item.region_name = result.getString(2);
      item.region_type = result.getInt(3);
      arr.add(item);
      result.moveToNext();
    }
    result.close();
    return arr;
  }

  public Region searchDistrict(String district, String city) {
    ArrayList<RegionItem> arr = searchByString(district);
    if (arr != null && arr.size() > 0) {
      for (RegionItem item : arr) {
        Region rg = getRegion(item.region_id);
        if (rg != null) {
          // A fuzzy district match is kept only if its province or city name equals city exactly;
          // otherwise the first region whose name contains city is returned, or null.
          if ((rg.region_1 != null && rg.region_1.region_name.equals(city))
                  || (rg.region_2 != null && rg.region_2.region_name.equals(city))) {
            return rg;
          }
        }
      }
    }

    arr = searchByString(city);
    Region matchCity = null;
    if (arr != null && arr.size() > 0) {
      matchCity = getRegion(arr.get(0).region_id);
    }
    return matchCity;
  }

  public Region searchDistrict(String district, int cityId) {
    ArrayList<RegionItem> arr = searchByString(district);
    if (arr != null && arr.size() > 0) {
      for (RegionItem item : arr) {
        Region rg = getRegion(item.region_id);
        if (rg != null) {
          if ((rg.region_1 != null && rg.region_1.region_id == cityId)
                  || (rg.region_2 != null && rg.region_2.region_id == cityId)) {
            return rg;
          }
        }
      }
      // When no district match lies under cityId, the region for cityId itself is returned, which
      // is empty for 0 and null for an unknown id.
      return getRegion(cityId);
    } else {
      return getRegion(cityId);
    }
  }

  public Region getRegion(int id1, int id2, int id3) {
    Region r = new Region();
    // Only the lowest nonzero id is used; higher ids passed in are ignored and rebuilt from parent
    // links, and all zeros give an empty Region.
    if (id3 > 0) {
      r.region_3 = _getItemById(id3);
      r.region_2 = (r.region_3 != null ? _getItemById(r.region_3.parent_id) : null);
      r.region_1 = (r.region_2 != null ? _getItemById(r.region_2.parent_id) : null);
    } else if (id2 > 0) {
      r.region_3 = null;
      r.region_2 = _getItemById(id2);
      r.region_1 = (r.region_2 != null ? _getItemById(r.region_2.parent_id) : null);
    } else {
      if (id1 > 0) {
        r.region_3 = null;
        r.region_2 = null;
        r.region_1 = _getItemById(id1);
      }
    }
    return r;
  }
  
  public Region getRegion(int regionId) {
    if (regionId==0)
      return new Region();
    else {
      RegionItem item = _getItemById(regionId);
      if (item == null)
        return null;

      // The type column decides the level, so an item with type 2 becomes region_2 with its parent
      // as region_1; any other type gives null.
      if (item.region_type == 3)
        return getRegion(0, 0, regionId);
      else if (item.region_type == 2)
        return getRegion(0, regionId, 0);
      else if (item.region_type == 1)
        return getRegion(regionId, 0, 0);
      return null;
    }
  }

  public String getWeatherCityId(int regionid)
  {
    Region region = getRegion(regionid);
    if( region==null )
      return null;
    // Tries district, then city, then province, and keeps the first value found; a missing level's
    // id 0 is queried like any other id.
    String ss = _getWeatherCityId(region.getRegion3Id());
    if( ss==null ) ss = _getWeatherCityId(region.getRegion2Id());
    if( ss==null ) ss = _getWeatherCityId(region.getRegion1Id());
    return ss;
  }
  
  private String _getWeatherCityId(int regionid)
  {
    String cityid = null;
    String sql = "SELECT "+f_weather_cityid+" FROM "+t_region+" WHERE "+f_id+" =?";
    Cursor result = db.rawQuery(sql, new String[]{String.format("%d",regionid)});
    result.moveToFirst();
    if (!result.isAfterLast()) {
      cityid = result.getString(0);
    }
    result.close();
    return cityid;    
  }
  
  /**
   * Ids that isDirectCity reports as true, checked by Region's getCityId and changtu labels.
   */
  int directCities[] = new int[] {120000, 350000, 370000, 420000,  430000,  440000};
  
  public boolean isDirectCity(int regionId)
  {
	// A linear scan over the list.
	for (int i=0; i<directCities.length; i++) {
	  if( regionId == directCities[i]) 
	    return true;
	}
	return false;
  }
  
}
