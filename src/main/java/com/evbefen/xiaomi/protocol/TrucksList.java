/*
 * Builds requests for a paged list of trucks and defines the shapes the reply is parsed into. Each
 * constructor fills the inherited params field with a map of query values, and the second adds
 * optional filters. TrucksListData is handed to the base class as the response type and carries a
 * page of TruckInfo entries. TruckInfo keeps its online flag in step with the last position time,
 * because setting that time recomputes online through DateUtil.isOnLine.
 */
package com.evbefen.xiaomi.protocol;

import android.text.TextUtils;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.util.DateUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TrucksList extends HttpRequestBase implements TruckType {
	/**
	 * Basic form that sends only type, page and in_city, stored as Integer values, unlike the
	 * String map of the filtered constructor.
	 */
	public TrucksList(int type, int page, int inCity) {
		super("/social/trucks", null, TrucksListData.class);

		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("type", type);
		params.put("page", page);
		params.put("in_city", inCity);

		this.params = params;
	}

	/**
	 * Filtered form that stores every value as a String. A filter left open sends no key at all:
	 * for example, cityNo 0 with length "不限" and empty truckType and name sends just type, page
	 * and in_city.
	 */
	public TrucksList(int type, int page, int inCity, int cityNo,
			String length, String truckType, String name) {
		super("/social/trucks", null, TrucksListData.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", Integer.toString(type));
		params.put("page", Integer.toString(page));
		params.put("in_city", Integer.toString(inCity));
		// A city number of zero or below means no city filter, so city_no is left out.
		if (cityNo > 0) {
			params.put("city_no", Integer.toString(cityNo));
		}
		// An empty or "不限" length is skipped. Other text is percent-encoded as UTF-8, so Chinese
		// characters or spaces arrive as escapes. If encoding throws, the empty catch drops the
		// key and the request goes out without this filter.
		if (!TextUtils.isEmpty(length) && !length.equals("不限")) {
			try {
				params.put("length", URLEncoder.encode(length, "UTF-8"));
			} catch (Exception e) {
			}
		}
		// Same rule as length: skipped when empty or "不限", encoded otherwise, and left out if
		// encoding fails.
		if (!TextUtils.isEmpty(truckType) && !truckType.equals("不限")) {
			try {
				params.put("truck_type", URLEncoder.encode(truckType, "UTF-8"));
			} catch (Exception e) {
			}
		}
		// Same rule again for the name filter.
		if (!TextUtils.isEmpty(name) && !name.equals("不限")) {
			try {
				params.put("name", URLEncoder.encode(name, "UTF-8"));
			} catch (Exception e) {
			}
		}
		this.params = params;
	}

	/**
	 * Reply body holding total and index beside the items list. items is null until set, so
	 * callers may see null as well as an empty list.
	 */
	static public class TrucksListData extends ResponseBase {
		int total;
		int index;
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

	/**
	 * One truck and its driver. online is derived from poi_last_time rather than stored on its
	 * own.
	 */
	public static class TruckInfo {
		int id;
		String name;
		int id_card_status;
		long phone;
		int user_type; // 用户类型
		String org_name; // 公司名称
		String truck_length; // 车长
		String truck_type; // 车类型
		int truck_load; // 载重
		int bid_count; // 报价次数
		int praise_count; // 点赞数量
		String last_poi;
		double poi_lon;
		double poi_lat;
		String poi_last_time;
		boolean in_task; // 是否做了此任务
		String id_card_no;
		String tag;

		boolean online;

		public int getId_card_status() {
			return id_card_status;
		}

		public void setId_card_status(int id_card_status) {
			this.id_card_status = id_card_status;
		}

		public String getId_card_no() {
			return id_card_no;
		}

		public void setId_card_no(String id_card_no) {
			this.id_card_no = id_card_no;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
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

		public String getOrg_name() {
			return org_name;
		}

		public void setOrg_name(String org_name) {
			this.org_name = org_name;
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

		public String getLast_poi() {
			return last_poi;
		}

		public void setLast_poi(String last_poi) {
			this.last_poi = last_poi;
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

		public String getPoi_last_time() {
			return poi_last_time;
		}

		/**
		 * This setter also refreshes online. A later setOnline call overrides that result, while a
		 * setOnline call made before this setter is lost.
		 */
		public void setPoi_last_time(String poi_last_time) {
			this.poi_last_time = poi_last_time;

			online = DateUtil.isOnLine(poi_last_time);
		}

		public boolean isIn_task() {
			return in_task;
		}

		public void setIn_task(boolean in_task) {
			this.in_task = in_task;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

	}
}
