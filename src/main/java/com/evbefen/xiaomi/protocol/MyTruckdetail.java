/*
 * Fetches the detail of one truck, either by its id or by phone number. The two constructors
 * differ only in the path template and in the type of value stored in targetId. The reply is read
 * into MyTruckDetailData, which holds profile, status and certificate image fields plus a nested
 * Records object whose items are RecordsInfo ratings.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

public class MyTruckdetail extends HttpRequestBase {
    /**
     * Looks up a truck by id; the id fills the %d slot of /social/trucks/%d.
     */
    public MyTruckdetail(int targetId) {
	super("/social/trucks/%d", null, MyTruckDetailData.class);

	this.targetId = targetId;
    }

    /**
     * Looks up by phone instead. Java picks the overload by argument type, so an int argument
     * selects the id constructor and a long selects this one.
     */
    public MyTruckdetail(long phone) {
	super("/social/trucks/phone/%d", null, MyTruckDetailData.class);
	// This assignment compiles only because targetId accepts a long; the int id in the other
	// constructor widens into it.
	this.targetId = phone;
    }

    /**
     * Records is the nested list of ratings: a count and the items as sent in the reply, with no
     * check here that count equals items.size().
     */
    public static class Records {
	int count;
	List<RecordsInfo> items;

	public int getCount() {
	    return count;
	}

	public void setCount(int count) {
	    this.count = count;
	}

	public List<RecordsInfo> getItems() {
	    return items;
	}

	public void setItems(List<RecordsInfo> items) {
	    this.items = items;
	}
    }

    /**
     * RecordsInfo is one rating entry: the rater, the rater's organisation, a float rating, a
     * message and a creation time kept as a string.
     */
    public static class RecordsInfo {
	String rater_name;
	String rater_org_name;
	float rating;
	String rating_msg;
	String create_time;

	public String getRater_name() {
	    return rater_name;
	}

	public void setRater_name(String rater_name) {
	    this.rater_name = rater_name;
	}

	public String getRater_org_name() {
	    return rater_org_name;
	}

	public void setRater_org_name(String rater_org_name) {
	    this.rater_org_name = rater_org_name;
	}

	public float getRating() {
	    return rating;
	}

	public void setRating(float rating) {
	    this.rating = rating;
	}

	public String getRating_msg() {
	    return rating_msg;
	}

	public void setRating_msg(String rating_msg) {
	    this.rating_msg = rating_msg;
	}

	public String getCreate_time() {
	    return create_time;
	}

	public void setCreate_time(String create_time) {
	    this.create_time = create_time;
	}
    }

    public static class MyTruckDetailData extends ResponseBase {

	int id; // 卡车id
	long phone; // 手机号码
	int user_type; // 用户类型
	String name; // 名称
	int cell_state;
	int user_status;
	int id_card_status;
	int praise_count;
	/**
	 * rating here is a float, while MyTrucks.TruckInfo keeps its rating as an int, so values from
	 * the two replies are not the same type.
	 */
	float rating;
	String biz_scope_names;
	String org_name;

	String id_card_no;

	/**
	 * certimg1_min and certimg2_min pair with certimg1 and certimg2; all five image fields, icons
	 * included, are plain strings.
	 */
	String icons;
	String certimg1;
	String certimg2;
	String certimg1_min;
	String certimg2_min;

	Records rating_records;

	public String getBiz_scope_names() {
	    return biz_scope_names;
	}

	public void setBiz_scope_names(String biz_scope_names) {
	    this.biz_scope_names = biz_scope_names;
	}

	public int getId() {
	    return id;
	}

	public void setId(int id) {
	    this.id = id;
	}

	public int getUser_type() {
	    return user_type;
	}

	public long getPhone() {
	    return phone;
	}

	public void setPhone(long phone) {
	    this.phone = phone;
	}

	public void setUser_type(int user_type) {
	    this.user_type = user_type;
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

	public int getPraise_count() {
	    return praise_count;
	}

	public void setPraise_count(int praise_count) {
	    this.praise_count = praise_count;
	}

	public float getRating() {
	    return rating;
	}

	public void setRating(float rating) {
	    this.rating = rating;
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public String getOrg_name() {
	    return org_name;
	}

	public void setOrg_name(String org_name) {
	    this.org_name = org_name;
	}

	public String getId_card_no() {
	    return id_card_no;
	}

	public void setId_card_no(String id_card_no) {
	    this.id_card_no = id_card_no;
	}

	public String getIcons() {
	    return icons;
	}

	public void setIcons(String icons) {
	    this.icons = icons;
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

	public String getCertimg1_min() {
	    return certimg1_min;
	}

	public void setCertimg1_min(String certimg1_min) {
	    this.certimg1_min = certimg1_min;
	}

	public String getCertimg2_min() {
	    return certimg2_min;
	}

	public void setCertimg2_min(String certimg2_min) {
	    this.certimg2_min = certimg2_min;
	}

	public Records getRating_records() {
	    return rating_records;
	}

	public void setRating_records(Records rating_records) {
	    this.rating_records = rating_records;
	}
    }
}
