/*
 * Builds the truck list request in two forms. The short constructor sends type, page and in_city
 * as Integer map values. The filtered constructor sends everything as strings and adds optional
 * city, length, type and name filters. Both store the map in params and parse replies as
 * MyTrucksData, a paged list of TruckInfo records.
 */
package com.evbefen.xiaomi.protocol;

import android.text.TextUtils;

import com.evbefen.http.HttpRequestBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MyTrucks extends HttpRequestBase implements TruckType {

    public MyTrucks(int type, int page, int in_city) {
	super("/social/trucks", null, MyTrucksData.class);

	// This map holds Integer values, unlike the String map built by the filtered constructor.
	HashMap<String, Integer> hm = new HashMap<String, Integer>();
	hm.put("type", type);
	hm.put("page", page);
	hm.put("in_city", in_city);

	this.params = hm;
    }

    public MyTrucks(int type, int page, int in_city, int city_no,
	    String truck_lenth, String truck_type, String name) {
	super("/social/trucks", null, MyTrucksData.class);

	HashMap<String, String> hm = new HashMap<String, String>();
	hm.put("type", Integer.toString(type));
	hm.put("page", Integer.toString(page));
	hm.put("in_city", Integer.toString(in_city));

	// city_no is sent only when it is positive; 0 or a negative value leaves the city unfiltered.
	if (city_no>0)
	    hm.put("city_no", Integer.toString(city_no));
	try {
	    // Each text filter is skipped when it is null, empty or equal to 不限, so that choice sends
	    // no filter at all.
	    if (!TextUtils.isEmpty(truck_lenth) && !truck_lenth.equals("不限")) {
		// The value is URL-encoded as UTF-8 before it goes into the map: 4.2 stays 4.2, while
		// spaces become plus signs. The key is length, not truck_length.
		hm.put("length", URLEncoder.encode(truck_lenth, "UTF-8"));
	    }
	} catch (Exception e) {

	}
	// Each filter has its own try block, so an encoding failure drops only that key and the other
	// keys are still added.
	try {
	    if (!TextUtils.isEmpty(truck_type) && !truck_type.equals("不限")) {
		hm.put("truck_type", URLEncoder.encode(truck_type, "UTF-8"));
	    }

	} catch (Exception e) {

	}
	try {
	    // name is filtered the same way, so the map carries between three and seven keys.
	    if (!TextUtils.isEmpty(name) && !name.equals("不限")) {
		hm.put("name", URLEncoder.encode(name, "UTF-8"));
	    }

	} catch (Exception e) {

	}

	this.params = hm;
    }

    /**
     * TruckInfo is one row of the list: identity, truck details, poi coordinates with their time
     * and address, and the is_friend and in_task flags.
     */
    public static class TruckInfo {
	int id;
	long phone;
	int user_type;
	String name;
	String org_name;

	String tag;
	String truck_length;

	String truck_type;
	int truck_load;
	int bid_count;
	int rating;
	int praise_count;
	int cell_state;
	double poi_lat;
	double poi_lon;
	/**
	 * poi_last_time, biz_scope_names and icons are declared after their accessors; Java allows
	 * this and the order has no effect.
	 */
	public String getPoi_last_time() {
	    return poi_last_time;
	}

	public void setPoi_last_time(String poi_last_time) {
	    this.poi_last_time = poi_last_time;
	}
	String poi_last_time;
	String last_address;
	int user_status;
	int id_card_status;
	boolean is_friend;
	boolean in_task;

	public int getId() {
	    return id;
	}

	public void setId(int id) {
	    this.id = id;
	}

	public long getPhone() {
	    return phone;
	}

	public void setPhone(long phone) {
	    this.phone = phone;
	}

	public int getUser_type() {
	    return user_type;
	}

	public void setUser_type(int user_type) {
	    this.user_type = user_type;
	}

	public int getTruck_load() {
	    return truck_load;
	}

	public void setTruck_load(int truck_load) {
	    this.truck_load = truck_load;
	}

	public int getBid_count() {
	    return bid_count;
	}

	public void setBid_count(int bid_count) {
	    this.bid_count = bid_count;
	}

	public int getPraise_count() {
	    return praise_count;
	}

	public void setPraise_count(int praise_count) {
	    this.praise_count = praise_count;
	}

	public int getCell_state() {
	    return cell_state;
	}

	public void setCell_state(int cell_state) {
	    this.cell_state = cell_state;
	}

	public int getUser_status() {
	    return user_status;
	}

	public void setUser_status(int user_status) {
	    this.user_status = user_status;
	}

	public int getId_card_status() {
	    return id_card_status;
	}

	public void setId_card_status(int id_card_status) {
	    this.id_card_status = id_card_status;
	}

	public int getRating() {
	    return rating;
	}

	public void setRating(int rating) {
	    this.rating = rating;
	}

	public double getPoi_lon() {
	    return poi_lon;
	}

	public void setPoi_lon(double poi_lon) {
	    this.poi_lon = poi_lon;
	}

	public double getPoi_lat() {
	    return poi_lat;
	}

	public void setPoi_lat(double poi_lat) {
	    this.poi_lat = poi_lat;
	}

	public boolean isIn_task() {
	    return in_task;
	}

	public void setIn_task(boolean in_task) {
	    this.in_task = in_task;
	}

	public boolean isIs_friend() {
	    return is_friend;
	}

	public void setIs_friend(boolean is_friend) {
	    this.is_friend = is_friend;
	}

	public String getTag() {
	    return tag;
	}

	public void setTag(String tag) {
	    this.tag = tag;
	}

	public String getOrg_name() {
	    return org_name;
	}

	public void setOrg_name(String org_name) {
	    this.org_name = org_name;
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public String getTruck_length() {
	    return truck_length;
	}

	public void setTruck_length(String truck_length) {
	    this.truck_length = truck_length;
	}

	public String getTruck_type() {
	    return truck_type;
	}

	public void setTruck_type(String truck_type) {
	    this.truck_type = truck_type;
	}

	public String getBiz_scope_names() {
	    return biz_scope_names;
	}

	public void setBiz_scope_names(String biz_scope_names) {
	    this.biz_scope_names = biz_scope_names;
	}

	String biz_scope_names;

	public String getLast_address() {
	    return last_address;
	}

	public void setLast_address(String last_address) {
	    this.last_address = last_address;
	}

	public String getIcons() {
	    return icons;
	}

	public void setIcons(String icons) {
	    this.icons = icons;
	}

	String icons;

    }

    /**
     * MyTrucksData adds page_size to the total and index paging fields that HistoryOrdersData and
     * MyMibiDetailData also carry.
     */
    public static class MyTrucksData extends ResponseBase {
	int total;
	int index;
	int page_size;

	public int getPage_size() {
	    return page_size;
	}

	public void setPage_size(int page_size) {
	    this.page_size = page_size;
	}

	/**
	 * items holds the TruckInfo rows of the requested page.
	 */
	ArrayList<TruckInfo> items;

	public int getTotal() {
	    return total;
	}

	public void setTotal(int total) {
	    this.total = total;
	}

	public int getIndex() {
	    return index;
	}

	public void setIndex(int index) {
	    this.index = index;
	}

	public ArrayList<TruckInfo> getItems() {
	    return items;
	}

	public void setItems(ArrayList<TruckInfo> items) {
	    this.items = items;
	}

    }
}
