/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): one guidance step of a route (a straight-line route has none).
 */
package com.amap.api.navi.model;

public class AMapNaviGuide {
}
