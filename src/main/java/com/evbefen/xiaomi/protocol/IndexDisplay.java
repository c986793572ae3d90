/*
 * Builds the nearby-trucks lookup. The constructor turns an IndexDisplayParam into an absolute URL
 * with a query string and stores it in urlAction, replacing the relative path passed to super.
 * Replies are parsed as NearByTruckInfo, a count plus a list of TruckLocate.TruckLocateData items.
 */
package com.evbefen.xiaomi.protocol;

import android.text.TextUtils;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class IndexDisplay extends HttpRequestBase {
    public IndexDisplay(IndexDisplayParam indexDisplayParam) {
	super("/lbs/nearbynice", null, NearByTruckInfo.class);

	// Values are appended as Java prints them, with no URL encoding, and region_no goes under the
	// key city. For need_truck true, lon 116.4, lat 39.9 and region_no 110000, the query is
	// need_truck=true&lon=116.4&lat=39.9&city=110000.
	String ss = "/lbs/nearbynice?need_truck="
		+ indexDisplayParam.isNeed_truck() + "&lon="
		+ indexDisplayParam.getLon() + "&lat="
		+ indexDisplayParam.getLat() + "&city="
		+ indexDisplayParam.getRegion_no();

	// TextUtils.isEmpty is true for both null and the empty string, so each truck filter is added
	// only when set. When both are set, truck_type comes before truck_length.
	if (!TextUtils.isEmpty(indexDisplayParam.getTruck_type())) {
	    ss = ss + "&truck_type=" + indexDisplayParam.getTruck_type();
	}

	if (!TextUtils.isEmpty(indexDisplayParam.getTruck_length())) {
	    ss = ss + "&truck_length=" + indexDisplayParam.getTruck_length();
	}

	this.urlAction = "http://api.example" + ss;

    }

    public static class IndexDisplayParam {
	double lon;
	double lat;
	boolean need_truck;
	int region_no;
	String truck_type;
	String truck_length;

	public int getRegion_no() {
	    return region_no;
	}

	public void setRegion_no(int region_no) {
	    this.region_no = region_no;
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

	public double getLon() {
	    return lon;
	}

	public void setLon(double lon) {
	    this.lon = lon;
	}

	public double getLat() {
	    return lat;
	}

	public void setLat(double lat) {
	    this.lat = lat;
	}

	public boolean isNeed_truck() {
	    return need_truck;
	}

	public void setNeed_truck(boolean need_truck) {
	    this.need_truck = need_truck;
	}

    }

    public static class NearByTruckInfo extends ResponseBase {
	int count;

	ArrayList<TruckLocate.TruckLocateData> items;

	public int getCount() {
	    return count;
	}

	public void setCount(int count) {
	    this.count = count;
	}

	public ArrayList<TruckLocate.TruckLocateData> getItems() {
	    return items;
	}

	public void setItems(ArrayList<TruckLocate.TruckLocateData> items) {
	    this.items = items;
	}

    }
}
