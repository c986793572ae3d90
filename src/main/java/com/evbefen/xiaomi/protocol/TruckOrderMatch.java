/*
 * Sends a NewOrder.NewOrderParam as the payload of a type-1 request and maps the reply onto
 * MatchData. The reply bundles match counts for users and friends, a broadcast type, an order id,
 * coupon fields and four title/desc/url/pic strings, all stored as received.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

//获取订单匹配数量
public class TruckOrderMatch extends HttpRequestBase{

	public TruckOrderMatch(NewOrder.NewOrderParam inner) {
		super("/order/truckorders/match", inner, MatchData.class);
		setRequestType(1);
	}

	public static class MatchData extends ResponseBase {
		/**
		 * Listed values 1 to 4 for broadcast_type; its setter and getter pass any int through
		 * without checking it against them.
		 */
		public static int BC_TYPE_ALL = 1;
		public static int BC_TYPE_CUSTOM = 2;
		public static int BC_TYPE_EXPERIENCE = 3;
		public static int BC_TYPE_SINGLE = 4;
		
		String coupon_note;
		/**
		 * These two keep capitalized names while the other fields use snake_case; the boolean's
		 * getter is therefore isIsBindCoupon.
		 */
		int MibiCount;
		boolean IsBindCoupon;
		
		String title;
		String desc;
		String url;
		String pic;

		/**
		 * Private, unlike the package-visible fields above, so other classes in the package reach
		 * these only through the accessors.
		 */
		private int broadcast_type;
		private int match_friends_count;
		private int match_users_count;
		private int order_id;
		public String getCoupon_note() {
			return coupon_note;
		}
		public void setCoupon_note(String coupon_note) {
			this.coupon_note = coupon_note;
		}
		public int getMibiCount() {
			return MibiCount;
		}
		public void setMibiCount(int mibiCount) {
			MibiCount = mibiCount;
		}
		public boolean isIsBindCoupon() {
			return IsBindCoupon;
		}
		public void setIsBindCoupon(boolean isBindCoupon) {
			IsBindCoupon = isBindCoupon;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public int getBroadcast_type() {
			return broadcast_type;
		}
		public void setBroadcast_type(int broadcast_type) {
			this.broadcast_type = broadcast_type;
		}
		public int getMatch_friends_count() {
			return match_friends_count;
		}
		public void setMatch_friends_count(int match_friends_count) {
			this.match_friends_count = match_friends_count;
		}
		public int getMatch_users_count() {
			return match_users_count;
		}
		public void setMatch_users_count(int match_users_count) {
			this.match_users_count = match_users_count;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}

		
	}
}
