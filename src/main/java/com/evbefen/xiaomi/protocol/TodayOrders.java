/*
 * Requests one page of today's truck orders, passing the page number as a query parameter, and
 * maps the reply onto nested holders. TodayOrdersData carries paging figures and a list of
 * TodayOrder; each order may carry a XiaomiHelp, which in turn lists XiaomiHelpItem entries. All
 * four holders are plain field-and-accessor classes with no logic of their own, so every value
 * arrives exactly as the reply gives it.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request for one page of the current user's truck orders of today; sends no body and parses the
 * reply into TodayOrdersData.
 */
public class TodayOrders extends HttpRequestBase{
	/**
	 * The page is sent as its decimal string form, so page 3 becomes "3"; no range check is made,
	 * and 0 or negative values go out unchanged.
	 */
	public TodayOrders(int page) {
		super("/order/truckorders/today", null, TodayOrdersData.class);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("page", Integer.toString(page));
		this.setParams(hm);
	}

	/**
	 * Paging envelope for the list; page_size, index and total are taken from the reply and not
	 * checked against items.
	 */
	public static class TodayOrdersData extends ResponseBase {
		int page_size;
		int index;
		int total;
		/**
		 * Has no initializer, so it stays null until setItems runs or the reply fills it, unlike
		 * TruckTrackData.items, which starts as an empty list.
		 */
		ArrayList<TodayOrder> items;
		public int getPage_size() {
			return page_size;
		}
		public void setPage_size(int page_size) {
			this.page_size = page_size;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public ArrayList<TodayOrder> getItems() {
			return items;
		}
		public void setItems(ArrayList<TodayOrder> items) {
			this.items = items;
		}
	}
	
	/**
	 * One order row; primitive fields start at Java's defaults (0, 0.0, false) and keep them when
	 * not set, so a 0 id or count may mean absent rather than zero.
	 */
	public static class TodayOrder {
		int order_id;
		int order_type;
		int from_no;
		int to_no;
		int mibi_count;
		int match_users_count;
		int match_friends_count;
		/**
		 * Nested object, null unless set; its count and its list are separate values.
		 */
		XiaomiHelp helps;
		/**
		 * Start and end coordinates as longitude/latitude pairs in doubles; km is a float that is
		 * stored, not computed from them here.
		 */
		double from_lon;
		double from_lat;
		double to_lon;
		double to_lat;
		float km;
		String from_name;
		String to_name;
		String truck_type;
		String truck_length;
		/**
		 * Kept as a raw string; nothing here parses it into a date.
		 */
		String order_time;
		/**
		 * MatchData in TruckOrderMatch declares BC_TYPE_ constants 1 to 4 beside a field of the
		 * same name; this one is a bare int with no check.
		 */
		int  broadcast_type;
		boolean open;
		int cargo_type;
		float cargo_amount;
		String voice_name;
		int voice_duration;	//语音时长
		String msg;

		/**
		 * Bid count and bidder details are held as sent; nothing here links bidder_id to the
		 * bidder_name and bidder_org strings.
		 */
		int bids_count;
		int bidder_id;	//承运人编号
		int bidder_type;
		String bidder_name;
		String bidder_org;
		int order_status;	//订单状态

		/**
		 * Coupon details travel as three strings plus an integer credit; coupon_credit stays 0
		 * when unset.
		 */
		String coupon_type_name;
		String coupon_remark;
		String coupon_code;
		int coupon_credit;		
		

		public int getCoupon_credit() {
			return coupon_credit;
		}
		public void setCoupon_credit(int coupon_credit) {
			this.coupon_credit = coupon_credit;
		}
		public String getCoupon_type_name() {
			return coupon_type_name;
		}
		public void setCoupon_type_name(String coupon_type_name) {
			this.coupon_type_name = coupon_type_name;
		}
		public String getCoupon_remark() {
			return coupon_remark;
		}
		public void setCoupon_remark(String coupon_remark) {
			this.coupon_remark = coupon_remark;
		}
		public String getCoupon_code() {
			return coupon_code;
		}
		public void setCoupon_code(String coupon_code) {
			this.coupon_code = coupon_code;
		}
		public int getBroadcast_type() {
			return broadcast_type;
		}
		public void setBroadcast_type(int broadcast_type) {
			this.broadcast_type = broadcast_type;
		}
		public int getVoice_duration() {
			return voice_duration;
		}
		public void setVoice_duration(int voice_duration) {
			this.voice_duration = voice_duration;
		}
		public int getCargo_type() {
			return cargo_type;
		}
		public void setCargo_type(int cargo_type) {
			this.cargo_type = cargo_type;
		}
		public float getCargo_amount() {
			return cargo_amount;
		}
		public void setCargo_amount(float cargo_amount) {
			this.cargo_amount = cargo_amount;
		}
		public String getVoice_name() {
			return voice_name;
		}
		public void setVoice_name(String voice_name) {
			this.voice_name = voice_name;
		}
		public boolean isOpen() {
			return open;
		}
		public void setOpen(boolean open) {
			this.open = open;
		}
		/**
		 * Returns the nested object itself, not a copy, so changes made through it show up in this
		 * order.
		 */
		public XiaomiHelp getHelps() {
			return helps;
		}
		public void setHelps(XiaomiHelp helps) {
			this.helps = helps;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
		public int getFrom_no() {
			return from_no;
		}
		public void setFrom_no(int from_no) {
			this.from_no = from_no;
		}
		public int getTo_no() {
			return to_no;
		}
		public void setTo_no(int to_no) {
			this.to_no = to_no;
		}
		public int getOrder_type() {
			return order_type;
		}
		public void setOrder_type(int order_type) {
			this.order_type = order_type;
		}
		public int getMibi_count() {
			return mibi_count;
		}
		public void setMibi_count(int mibi_count) {
			this.mibi_count = mibi_count;
		}
		public int getBids_count() {
			return bids_count;
		}
		public void setBids_count(int bids_count) {
			this.bids_count = bids_count;
		}
		public int getMatch_users_count() {
			return match_users_count;
		}
		public void setMatch_users_count(int match_users_count) {
			this.match_users_count = match_users_count;
		}
		public int getMatch_friends_count() {
			return match_friends_count;
		}
		public void setMatch_friends_count(int match_friends_count) {
			this.match_friends_count = match_friends_count;
		}
		public int getOrder_status() {
			return order_status;
		}
		public void setOrder_status(int order_status) {
			this.order_status = order_status;
		}
		public int getBidder_id() {
			return bidder_id;
		}
		public void setBidder_id(int bidder_id) {
			this.bidder_id = bidder_id;
		}
		public int getBidder_type() {
			return bidder_type;
		}
		public void setBidder_type(int bidder_type) {
			this.bidder_type = bidder_type;
		}
		public double getFrom_lon() {
			return from_lon;
		}
		public void setFrom_lon(double from_lon) {
			this.from_lon = from_lon;
		}
		public double getFrom_lat() {
			return from_lat;
		}
		public void setFrom_lat(double from_lat) {
			this.from_lat = from_lat;
		}
		public double getTo_lon() {
			return to_lon;
		}
		public void setTo_lon(double to_lon) {
			this.to_lon = to_lon;
		}
		public double getTo_lat() {
			return to_lat;
		}
		public void setTo_lat(double to_lat) {
			this.to_lat = to_lat;
		}
		public float getKm() {
			return km;
		}
		public void setKm(float km) {
			this.km = km;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getFrom_name() {
			return from_name;
		}
		public void setFrom_name(String from_name) {
			this.from_name = from_name;
		}
		public String getTo_name() {
			return to_name;
		}
		public void setTo_name(String to_name) {
			this.to_name = to_name;
		}
		public String getTruck_type() {
			return truck_type;
		}
		public void setTruck_type(String truck_type) {
			this.truck_type = truck_type;
		}
		public String getTruck_length() {
			return truck_length;
		}
		public void setTruck_length(String truck_length) {
			this.truck_length = truck_length;
		}
		public String getOrder_time() {
			return order_time;
		}
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		public String getBidder_name() {
			return bidder_name;
		}
		public void setBidder_name(String bidder_name) {
			this.bidder_name = bidder_name;
		}
		public String getBidder_org() {
			return bidder_org;
		}
		public void setBidder_org(String bidder_org) {
			this.bidder_org = bidder_org;
		}
	}
	
	
	/**
	 * Groups the help entries of one order; count is stored apart from items, and nothing here
	 * keeps it equal to items.size().
	 */
	public static class XiaomiHelp {
		int count;
		/**
		 * No initializer, so null until set.
		 */
		ArrayList<XiaomiHelpItem> items;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<XiaomiHelpItem> getItems() {
			return items;
		}
		public void setItems(ArrayList<XiaomiHelpItem> items) {
			this.items = items;
		}
		
	}
	
	/**
	 * One help entry; is_will is an int rather than a boolean, and truck_phone is a string, unlike
	 * the long phone in TruckDetailData.
	 */
	public static class XiaomiHelpItem {
		int is_will;
		String truck_phone;
		String process_admin;
		public int getIs_will() {
			return is_will;
		}
		public void setIs_will(int is_will) {
			this.is_will = is_will;
		}
		public String getTruck_phone() {
			return truck_phone;
		}
		public void setTruck_phone(String truck_phone) {
			this.truck_phone = truck_phone;
		}
		public String getProcess_admin() {
			return process_admin;
		}
		public void setProcess_admin(String process_admin) {
			this.process_admin = process_admin;
		}
	}
	
}
