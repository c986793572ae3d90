/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): live guidance data (the app only names the type).
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
