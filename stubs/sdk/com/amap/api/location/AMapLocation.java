/*
 * Stand-in for the AMap location SDK (a device service): a location fix. It is a platform
 * android.location.Location (copied from the fix it wraps) plus the city the fix lies in, which
 * LocationManagerProxy looks up through the platform Geocoder ("" when it is not known).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city = "";
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	void setCity(String city) {
		this.city = city == null ? "" : city;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Always error code 0 in this stub, so every fix looks valid; the real SDK reports failed
	 * fixes here.
	 */
	public AMapLocException getAMapException() {
		return exception;
	}
}
