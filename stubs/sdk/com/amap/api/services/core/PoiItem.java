/*
 * Stand-in for the AMap search SDK (AMap's servers): one place found by PoiSearch, made from a
 * platform Geocoder address. Its strings are never null ("" when the address lacks the part;
 * the platform gives no administrative code, so the ad code is "").
 */
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String provinceName;
	private final String cityName;
	private final String adName;
	private final String adCode;

	public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String provinceName,
			String cityName, String adName, String adCode) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.adName = adName;
		this.adCode = adCode;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdCode() {
		return adCode;
	}
}
