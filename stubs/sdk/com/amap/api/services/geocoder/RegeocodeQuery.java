/*
 * Stand-in for the AMap search SDK (AMap's servers): a reverse geocode request for a point.
 * The platform Geocoder takes no radius or coordinate type, so only the point is used.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
