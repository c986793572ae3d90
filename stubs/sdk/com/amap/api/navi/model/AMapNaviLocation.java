/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): a location during guidance (the app only names the type).
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
