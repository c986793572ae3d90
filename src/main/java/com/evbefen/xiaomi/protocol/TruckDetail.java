/*
 * Fetches one truck user's profile either by numeric user id or by phone number, each through its
 * own path, and maps the reply onto TruckDetailData. The data class only holds fields except for
 * one coupling: storing poi_last_time also recomputes online through DateUtil.isOnLine. As a
 * result, the last-position time and the online flag move together unless online is set
 * afterwards.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.util.DateUtil;

public class TruckDetail extends HttpRequestBase{

	/**
	 * Java picks this overload for an int argument and the next one for a long, so a phone held in
	 * an int variable goes to the id path; pass a long, such as 42L, to reach the phone path.
	 */
	public TruckDetail(int uid) {
		super("/social/trucks/%d", null, TruckDetailData.class);
		this.targetId = uid;
	}

	/**
	 * Phone lookup; a long keeps numbers above int's 2147483647 limit intact, and the value is
	 * stored as the target id alongside the path's %d.
	 */
	public TruckDetail(long phone) {
		super("/social/trucks/phone/%d", null, TruckDetailData.class);
		this.targetId = phone;
	}

	public static class TruckDetailData extends ResponseBase {
		int id;
		String name;
		/**
		 * Held as a long, the same type the phone constructor takes.
		 */
		long phone;
		int user_type;
		String org_name;
		String biz_scope_names;
		String truck_length;
		String truck_type;
		int truck_load;
		String id_card_no;
		/**
		 * An int code held as sent and not checked against id_card_no.
		 */
		int id_card_status;
		int bid_count;
		int praise_count;
		String last_poi;
		double poi_lon;
		double poi_lat;
		String last_address;
		String poi_last_time;
		/**
		 * in_task and the task_* strings are independent fields; nothing here clears task_from,
		 * task_to or task_time when in_task is false.
		 */
		boolean in_task;
		String task_from;
		String task_to;
		String task_time;
		String certimg1;
		String certimg2;
		String nickname;
		boolean is_friend;
		/**
		 * Derived state: setPoi_last_time recomputes it, and a direct field write to poi_last_time
		 * skips that.
		 */
		boolean online;
		int cell_state;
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
		public String getBiz_scope_names() {
			return biz_scope_names;
		}
		public void setBiz_scope_names(String biz_scope_names) {
			this.biz_scope_names = biz_scope_names;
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
		public String getLast_address() {
			return last_address;
		}
		public void setLast_address(String last_address) {
			this.last_address = last_address;
		}
		public String getPoi_last_time() {
			return poi_last_time;
		}
		/**
		 * Order matters: a later setOnline call overwrites the computed flag, and an earlier one
		 * is overwritten by it. DateUtil.isOnLine receives the string exactly as given, null
		 * included.
		 */
		public void setPoi_last_time(String poi_last_time) {
			this.poi_last_time = poi_last_time;
			this.online = DateUtil.isOnLine(poi_last_time);
		}
		public boolean isIn_task() {
			return in_task;
		}
		public void setIn_task(boolean in_task) {
			this.in_task = in_task;
		}
		public String getTask_from() {
			return task_from;
		}
		public void setTask_from(String task_from) {
			this.task_from = task_from;
		}
		public String getTask_to() {
			return task_to;
		}
		public void setTask_to(String task_to) {
			this.task_to = task_to;
		}
		public String getTask_time() {
			return task_time;
		}
		public void setTask_time(String task_time) {
			this.task_time = task_time;
		}
		public String getCertimg1() {
			return certimg1;
		}
		public void setCertimg1(String certimg1) {
			this.certimg1 = certimg1;
		}
		public String getCertimg2() {
			return certimg2;
		}
		public void setCertimg2(String certimg2) {
			this.certimg2 = certimg2;
		}
		
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public boolean isIs_friend() {
			return is_friend;
		}
		public void setIs_friend(boolean is_friend) {
			this.is_friend = is_friend;
		}
		public boolean isOnline() {
			return online;
		}
		public void setOnline(boolean online) {
			this.online = online;
		}
		public int getCell_state() {
			return cell_state;
		}
		public void setCell_state(int cell_state) {
			this.cell_state = cell_state;
		}
		
	}
	
}
