/*
 * Fetches one firm by id and defines FirmInfoData, the firm profile the reply is read into. The
 * same data class is reused as CargoBid's response class and as FirmList's item type, so a change
 * to its fields reaches those requests too. The profile is a flat set of fields, each with one
 * getter and one setter.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class FirmInfo extends HttpRequestBase {

	public FirmInfo(int firmId) {
		super("/social/firms/%d", null, FirmInfoData.class);
		// No request type is set here, unlike DeleteFirm, which uses the same path with type 2.
		super.setTargetId(firmId);
	}

	public static class FirmInfoData extends ResponseBase {
		/**
		 * Every field except vip_level has package access, so code in this package can read these
		 * fields without the getters; vip_level is private.
		 */
		int id;
		String name;
		/**
		 * phone and order_phone are separate longs and can differ; as numbers they cannot hold
		 * leading zeros or other characters.
		 */
		long phone;
		int user_type;// 1:个人，2：车队
		String org_name;// 车队名称
		int order_count;// 成交次数
		int bid_count;// 出价次数
		int praise_count;// 被赞次数
		/**
		 * The scope codes, their names and biz_display_names are three independent strings, and
		 * nothing here keeps them consistent.
		 */
		String biz_scope;// 业务范围编码
		String biz_scope_names;// 业务范围对应名称
		String org_address;
		/**
		 * Coordinates default to 0.0 when unset, the same value as a real zero position.
		 */
		double org_lon;
		double org_lat;
		/**
		 * Two independent image strings; either one may be null.
		 */
		String certimg1;
		String certimg2;
		/**
		 * Read through isIs_friend, the getter name built from the field name.
		 */
		boolean is_friend;
		String tag;
		long order_phone;
		String biz_display_names;
		private int vip_level;

		public int getVip_level() {
			return vip_level;
		}

		public void setVip_level(int vip_level) {
			this.vip_level = vip_level;
		}

		public long getOrder_phone() {
			return order_phone;
		}

		public void setOrder_phone(long order_phone) {
			this.order_phone = order_phone;
		}

		public String getBiz_display_names() {
			return biz_display_names;
		}

		public void setBiz_display_names(String biz_display_names) {
			this.biz_display_names = biz_display_names;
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

		public int getOrder_count() {
			return order_count;
		}

		public void setOrder_count(int order_count) {
			this.order_count = order_count;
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

		public String getBiz_scope() {
			return biz_scope;
		}

		public void setBiz_scope(String biz_scope) {
			this.biz_scope = biz_scope;
		}

		public String getBiz_scope_names() {
			return biz_scope_names;
		}

		public void setBiz_scope_names(String biz_scope_names) {
			this.biz_scope_names = biz_scope_names;
		}

		public String getOrg_address() {
			return org_address;
		}

		public void setOrg_address(String org_address) {
			this.org_address = org_address;
		}

		public double getOrg_lon() {
			return org_lon;
		}

		public void setOrg_lon(double org_lon) {
			this.org_lon = org_lon;
		}

		public double getOrg_lat() {
			return org_lat;
		}

		public void setOrg_lat(double org_lat) {
			this.org_lat = org_lat;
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

	}

}
