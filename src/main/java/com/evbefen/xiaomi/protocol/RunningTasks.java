/*
 * Defines the /social/tasks request and the beans its reply is read into, with RunningTasksData
 * named as the response class. RunningTasksData carries a count and a list of TasksData items.
 * Each TasksData holds one task's places, coordinates, times, bidder details and coupon details.
 * It also holds two coded ints, task_status and warning_flag, whose values come from the STATUS_*
 * and FLAG_* constants. Every field is package-private, so code in this package can read a field
 * directly or through its getter and setter.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

public class RunningTasks extends HttpRequestBase{

	public RunningTasks() {
		super("/social/tasks", null, RunningTasksData.class);
	}
	
	/**
	 * count is stored as set, and nothing here checks it against items.size(). items stays null
	 * until setItems is called.
	 */
	public static class RunningTasksData extends ResponseBase{
		
		int count;
		List<TasksData> items;
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public List<TasksData> getItems() {
			return items;
		}
		public void setItems(List<TasksData> items) {
			this.items = items;
		}
	}
	
	
	/**
	 * Unlike RunningTasksData, this class does not extend ResponseBase. In this file it serves
	 * only as the element type of the items list.
	 */
	public static class TasksData{
         
		/**
		 * 带出单滞留配置没有警告
		 */
		public static final int FLAG_NO_WARING = 0;
		/**
		 *  可能有滞留，不确定
		 */
		public static final int FLAG_MAYBE_LATE = 1;
		/**
		 * 在卸货地被滞留
		 */
		public static final int FLAG_HAS_LATE = 2;
		/**
		 * 很久未到达卸货地
		 */
		public static final int FLAG_LONG_UNARRIVE = 3;
		/**
		 * 丢失车辆状态
		 */
		public static final int FLAG_TRUCK_LOST = 4;

		/**
		 * Codes for task_status, numbered 1 through 6. An unset task_status stays 0 and matches
		 * none of them. An unset warning_flag also stays 0, but that reads as FLAG_NO_WARING.
		 */
		public static final int STATUS_BID = 1;
		public static final int STATUS_FROM = 2;
		public static final int STATUS_ON_WAY = 3;
		public static final int STATUS_TO = 4;
		public static final int STATUS_FINISH = 5;
		public static final int STATUS_CANCELED = 6;

		/**
		 * 距离单位为km;
		 */
		float km;

		/**
		 * 停车时间;
		 */
		String bidder_last_time;
		
		String bidder_address;

		/**
		 * from_no and to_no are the only fields with their accessors placed right beside them. All
		 * other accessors follow the full field list, so a new field needs its pair added further
		 * down.
		 */
		int from_no;
		int to_no;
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

		String user_name;
		/**
		 * 发单公司;
		 */
		String org_name;

		/**
		 * 投标司机名
		 */
		String bidder_name;

		/**
		 * 司机公司名称;
		 */
		String bidder_org_name;

		/**
		 * 装货地
		 */
		String from_name;
		/**
		 * to_name is the destination-side counterpart of from_name, just as to_lon and to_lat are
		 * for the end point.
		 */
		String to_name;
		/**
		 * 货物需要到达时间;
		 */
		String date_time;

		/**
		 * 接单时间;
		 */
		String order_time;
		
		/**
		 * 装货地到达时间;
		 */
		String from_arrive_time;
		
		/**
		 * 任务状态, 取值见 STATUS_*;
		 */
		int task_status;
		
		/**
		 * 货物id;
		 */
		int task_id;
		/**
		 * 发单用户id;
		 */
		int  user_id;
		/**
		 * Held as a long, so values above the int maximum of 2147483647, such as any 11-digit
		 * number, still fit. Leading zeros are not kept, because this is a number and not text.
		 */
		long  phone;
		
		/**
		 * 联系司机id;
		 */
		int  bidder_id;
		
		/**
		 * 带出单是否滞留警告
		 */
		int warning_flag;
		
		/**
		 * No constants for bidder_poi_type are defined in this class, so its value is kept exactly
		 * as received.
		 */
		int bidder_poi_type;
		/**
		 * bidder_phone is a long for the same reason as phone.
		 */
		long bidder_phone;
		
		/**
		 * 起始地经度;
		 */
		double from_lon;
		
		/**
		 * 起始地纬度;
		 */
		double from_lat;
		
		/**
		 * 终点地经度;
		 */
		double to_lon;
		
		/**
		 * 终点地纬度;
		 */
		double to_lat;
		
		/**
		 * 投标车辆司机的经度;
		 */
		double bidder_lon;
		
		/**
		 * 投标车辆司机的纬度;
		 */
		double bidder_lat;
		
		/**
		 * 开始计时时间 ;
		 */
		String from_leave_time;
		
		/**
		 * end_time and to_arrive_time are kept as strings, like every other time in this bean. Any
		 * parsing or comparison of them must happen outside this class.
		 */
		String end_time;
		
		String to_arrive_time;
		
		/**
		 * 方向角;
		 */
		int bidder_dir;
		
		/**
		 * 速度值;
		 */
		int bidder_speed;
		/**
		 * 该条投标是否已取消;
		 */
		boolean canceled;
		
		/**
		 * 车辆正在移动 或者停靠;
		 */
		int bidder_cell_state;
		
		/**
		 * 投标车辆的类型;
		 */
		int bidder_type;
		
		/**
		 * Text for the coupon, read together with coupon_code, coupon_credit and coupon_color
		 * further down.
		 */
		String coupon_type_name;
		String coupon_remark;
		
		/**
		 * 优惠卷码;
		 */
		String coupon_code;
		/**
		 * 优惠卷价值;
		 */
		int coupon_credit;
		
		/**
		 * 优惠卷颜色;
		 */
		String coupon_color;
		
		public String getCoupon_color() {
			return coupon_color;
		}

		public void setCoupon_color(String coupon_color) {
			this.coupon_color = coupon_color;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public int getCoupon_credit() {
			return coupon_credit;
		}

		/**
		 * The parameter is named coupon_name, but the value is written to coupon_credit, an int.
		 */
		public void setCoupon_credit(int coupon_name) {
			this.coupon_credit = coupon_name;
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

		/**
		 * The boolean getter uses the is prefix, so bean tools see the property as canceled.
		 */
		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public int getBidder_cell_state() {
			return bidder_cell_state;
		}

		public void setBidder_cell_state(int bidder_cell_state) {
			this.bidder_cell_state = bidder_cell_state;
		}

		public int getBidder_type() {
			return bidder_type;
		}

		public void setBidder_type(int bidder_type) {
			this.bidder_type = bidder_type;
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

		public int getBidder_dir() {
			return bidder_dir;
		}

		public void setBidder_dir(int bidder_dir) {
			this.bidder_dir = bidder_dir;
		}

		public int getBidder_speed() {
			return bidder_speed;
		}

		public void setBidder_speed(int bidder_speed) {
			this.bidder_speed = bidder_speed;
		}

		public double getFrom_lon() {
			return from_lon;
		}

		/**
		 * The parameter flaglon is written to from_lon, and flaglat below is written to from_lat.
		 * The parameter names do not choose the field.
		 */
		public void setFrom_lon(double flaglon) {
			this.from_lon = flaglon;
		}

		public double getFrom_lat() {
			return from_lat;
		}

		public void setFrom_lat(double flaglat) {
			this.from_lat = flaglat;
		}

		public double getBidder_lon() {
			return bidder_lon;
		}

		public void setBidder_lon(double bidderlon) {
			this.bidder_lon = bidderlon;
		}

		public double getBidder_lat() {
			return bidder_lat;
		}

		public void setBidder_lat(double bidderlat) {
			this.bidder_lat = bidderlat;
		}

		public String getFrom_leave_time() {
			return from_leave_time;
		}

		public void setFrom_leave_time(String from_leave_time) {
			this.from_leave_time = from_leave_time;
		}

		public String getTo_arrive_time() {
			return to_arrive_time;
		}

		public void setTo_arrive_time(String to_arrive_time) {
			this.to_arrive_time = to_arrive_time;
		}

		public float getKm() {
			return km;
		}

		public void setKm(float km) {
			this.km = km;
		}

		public String getBidder_last_time() {
			return bidder_last_time;
		}

		public void setBidder_last_time(String bidder_last_time) {
			this.bidder_last_time = bidder_last_time;
		}

		public int getTask_id() {
			return task_id;
		}

		/**
		 * car_id is stored into task_id.
		 */
		public void setTask_id(int car_id) {
			this.task_id = car_id;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public long getPhone() {
			return phone;
		}

		public void setPhone(long phone) {
			this.phone = phone;
		}

		public long getBidder_phone() {
			return bidder_phone;
		}

		public void setBidder_phone(long bidder_phone) {
			this.bidder_phone = bidder_phone;
		}

		public int getBidder_id() {
			return bidder_id;
		}

		public void setBidder_id(int bidder_id) {
			this.bidder_id = bidder_id;
		}

		public int getTask_status() {
			return task_status;
		}

		/**
		 * Takes a STATUS_* code even though the parameter is named bid_type. Any int is stored
		 * unchecked, so 0 or 7 are kept as they are.
		 */
		public void setTask_status(int bid_type) {
			this.task_status = bid_type;
		}

		public int getWarning_flag() {
			return warning_flag;
		}

		public void setWarning_flag(int warning_flag) {
			this.warning_flag = warning_flag;
		}

		public int getBidder_poi_type() {
			return bidder_poi_type;
		}

		public void setBidder_poi_type(int bidder_poi_type) {
			this.bidder_poi_type = bidder_poi_type;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String userName) {
			this.user_name = userName;
		}

		public String getOrg_name() {
			return org_name;
		}

		public void setOrg_name(String orgName) {
			this.org_name = orgName;
		}

		public String getBidder_name() {
			return bidder_name;
		}

		public void setBidder_name(String bidderName) {
			this.bidder_name = bidderName;
		}

		public String getBidder_org_name() {
			return bidder_org_name;
		}

		public void setBidder_org_name(String bidderOrgName) {
			this.bidder_org_name = bidderOrgName;
		}

		public String getFrom_name() {
			return from_name;
		}

		/**
		 * from_lable is written to from_name here, and to_lable below is written to to_name.
		 */
		public void setFrom_name(String from_lable) {
			this.from_name = from_lable;
		}

		public String getTo_name() {
			return to_name;
		}

		public void setTo_name(String to_lable) {
			this.to_name = to_lable;
		}

		public String getDate_time() {
			return date_time;
		}

		/**
		 * loadtime is stored into date_time, the time by which the goods must arrive.
		 */
		public void setDate_time(String loadtime) {
			this.date_time = loadtime;
		}

		public String getOrder_time() {
			return order_time;
		}

		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}

		public String getFrom_arrive_time() {
			return from_arrive_time;
		}

		/**
		 * flag_time is stored into from_arrive_time, the time of arrival at the loading place.
		 */
		public void setFrom_arrive_time(String flag_time) {
			this.from_arrive_time = flag_time;
		}

		public String getBidder_address() {
			return bidder_address;
		}

		public void setBidder_address(String bidder_address) {
			this.bidder_address = bidder_address;
		}
		
		
	}
}
