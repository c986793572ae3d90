/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): a route as a list of points. Its
 * length is the sum of the great-circle distances between consecutive points, in metres.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
	private static final double EARTH_RADIUS_M = 6371008.8;

	private final List<NaviLatLng> coordList;
	private final int allLength;

	public AMapNaviPath(List<NaviLatLng> coordList) {
		this.coordList = coordList;
		double metres = 0;
		for (int i = 1; i < coordList.size(); i++)
			metres += distance(coordList.get(i - 1), coordList.get(i));
		allLength = (int) Math.round(metres);
	}

	public int getAllLength() {
		return allLength;
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	/** Haversine distance between two points, in metres. */
	private static double distance(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
