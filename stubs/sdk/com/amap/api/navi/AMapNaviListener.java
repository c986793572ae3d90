/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): the navigation listener, with the
 * callbacks the app implements. This stand-in calls onCalculateRouteSuccess and
 * onCalculateRouteFailure; it does no guidance, so the others are never called.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

public interface AMapNaviListener {
	void onTrafficStatusUpdate();

	void onStartNavi(int type);

	void onReCalculateRouteForYaw();

	void onReCalculateRouteForTrafficJam();

	void onNaviInfoUpdated(AMapNaviInfo naviInfo);

	void onLocationChange(AMapNaviLocation location);

	void onInitNaviSuccess();

	void onInitNaviFailure();

	void onGpsOpenStatus(boolean enabled);

	void onGetNavigationText(int type, String text);

	void onEndEmulatorNavi();

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorCode);

	void onArrivedWayPoint(int wayId);

	void onArriveDestination();
}
