/*
 * Stand-in for the AMap location SDK (a device service): the error carried by an AMapLocation.
 * Error code 0 means the location is a real fix.
 */
package com.amap.api.location;

public class AMapLocException {
	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
