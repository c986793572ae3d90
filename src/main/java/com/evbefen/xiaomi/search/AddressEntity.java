package com.evbefen.xiaomi.search;

/**
 * An address picked on the detail address screen: a place title with its region number,
 * position and administrative names. It is stored in the address history table and handed
 * back to the calling screen as JSON.
 */
public class AddressEntity {
	private String title;
	/**
	 * This is a region number of the kind TaskParam sends as from_no and to_no, where 0 means no
	 * region.
	 */
	private int no;
	private double lat;
	private double lon;
	private String snippet;
	private String city;
	private String district;
	private String province;
	private String adcode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * adcode has a setter but no getter. JSON written from the getters therefore leaves adcode
	 * out, and it does not survive a round trip.
	 */
	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}
}
