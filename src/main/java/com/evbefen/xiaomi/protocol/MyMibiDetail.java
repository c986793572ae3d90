/*
 * Requests one page of mibi records. The page number is sent as a string in a one-entry map, and
 * the reply fills MyMibiDetailData with total, index and a list of MyMibiDetailItem entries.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMibiDetail extends HttpRequestBase {

    public MyMibiDetail(int page) {
	super("/profile/mibi", null, MyMibiDetailData.class);

	HashMap<String, String> hm = new HashMap<String, String>();
	// The map holds String values, so the page is converted first; page 3 becomes "3".
	hm.put("page", Integer.toString(page));

	this.setParams(hm);
    }

    public static class MyMibiDetailItem {
	String change_time; // 流水时间，
	String display_msg; // 显示信息，
	/**
	 * amount is an int, so each record's amount is held as a whole number.
	 */
	int amount; // 本次流水金额

	public String getChange_time() {
	    return change_time;
	}

	public void setChange_time(String change_time) {
	    this.change_time = change_time;
	}

	public String getDisplay_msg() {
	    return display_msg;
	}

	public void setDisplay_msg(String display_msg) {
	    this.display_msg = display_msg;
	}

	public int getAmount() {
	    return amount;
	}

	public void setAmount(int amount) {
	    this.amount = amount;
	}

    }

    public static class MyMibiDetailData extends ResponseBase {
	int total;
	int index;

	ArrayList<MyMibiDetailItem> items;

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

	public ArrayList<MyMibiDetailItem> getItems() {
	    return items;
	}

	public void setItems(ArrayList<MyMibiDetailItem> items) {
	    this.items = items;
	}

    }
}
