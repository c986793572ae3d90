/*
 * Stand-in for the AMap search SDK (AMap's servers): a geocode request, an address searched
 * within a city.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
