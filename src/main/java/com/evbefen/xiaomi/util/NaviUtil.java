/*
 * Asks the AMap navigation engine for a driving route between two Locations and reports the result
 * once to a caller's listener. CalculateDistance stores the listener, wraps each point as a
 * one-element NaviLatLng list and requests a default driving route. naviListener's route-success
 * callback passes the engine's path and guide list; the failure callback passes two nulls. Either
 * way the listener is then cleared. Only one listener slot exists, so a second request made before
 * the first finishes replaces the earlier listener.
 */
package com.evbefen.xiaomi.util;

import android.location.Location;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.evbefen.xiaomi.CoreData;

import java.util.ArrayList;
import java.util.List;

public class NaviUtil {

	/**
	 * Engine instance obtained from CoreData's application context when a NaviUtil is created.
	 */
	AMapNavi mapNavi = AMapNavi.getInstance(CoreData.sharedInstance().getApplicationContext());
	CalculateDistanceListener calculateDistanceListener;
	public interface  CalculateDistanceListener  {
		void OnCalculateDistance(AMapNaviPath path , List<AMapNaviGuide> list);
	}
	
	/**
	 * Field initializers run before the constructor body, so naviListener is already assigned when
	 * it is registered here.
	 */
	public NaviUtil(){
		mapNavi.setAMapNaviListener(naviListener);
	}

	AMapNaviListener naviListener = new AMapNaviListener() {
		public void onTrafficStatusUpdate() {
		}

		public void onStartNavi(int type) {
		}

		public void onReCalculateRouteForYaw() {
		}

		public void onReCalculateRouteForTrafficJam() {
		}

		public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
		}

		public void onLocationChange(AMapNaviLocation location) {
		}

		public void onInitNaviSuccess() {
		}

		public void onInitNaviFailure() {
		}

		public void onGpsOpenStatus(boolean enabled) {
		}

		public void onGetNavigationText(int type, String text) {

		}

		public void onEndEmulatorNavi() {
		}

		public void onCalculateRouteSuccess() {
			if(calculateDistanceListener != null){
				AMapNaviPath path = mapNavi.getNaviPath();
			  calculateDistanceListener.OnCalculateDistance(path,mapNavi.getNaviGuideList());
			  // Clearing makes the callback fire only once per CalculateDistance call; later route
			  // events find a null listener and do nothing.
			  calculateDistanceListener = null;
			}
		}

		public void onCalculateRouteFailure(int error) {
			if(calculateDistanceListener != null){
				 calculateDistanceListener.OnCalculateDistance(null,null);
				 calculateDistanceListener = null;
				}
		}

		public void onArrivedWayPoint(int wayID) {
		}
		public void onArriveDestination() {
		}
	};

	public void CalculateDistance(Location startl , Location endl , CalculateDistanceListener listener)
	{
		  calculateDistanceListener = listener;
		  NaviLatLng start =  new NaviLatLng(startl.getLatitude(),startl.getLongitude());
		  NaviLatLng end =  new NaviLatLng(endl.getLatitude(),endl.getLongitude());
		
		  ArrayList<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		  ArrayList<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		  startList.add(start);
		  endList.add(end);
		  // No waypoints are given, and the engine's default driving strategy is used.
		  mapNavi.calculateDriveRoute(startList, endList, null,
		  AMapNavi.DrivingDefault);
	}
	
}
