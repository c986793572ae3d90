/*
 * Stand-in for the AMap location SDK (a device service): the provider names of the old
 * LocationManagerProxy API. "lbs" is the mixed network provider, "gps" the satellite one;
 * LocationManagerProxy maps them onto the platform providers.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
	public static final String AMapGPS = "gps";
}
