/*
 * Stand-in for the AMap navigation SDK (AMap's route servers): route planning without a route
 * server. calculateDriveRoute makes the straight-line path through the given points (start,
 * way points, end; length by great-circle distance in metres) and reports it to the listener on
 * the main looper; a request without a start or an end point fails with NO_POINTS. A straight
 * line has no guidance steps, so the guide list is empty.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;

	private static final int NO_POINTS = 1;

	private static AMapNavi instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapNaviListener listener;
	private AMapNaviPath naviPath;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					naviPath = null;
					if (listener != null)
						listener.onCalculateRouteFailure(NO_POINTS);
				}
			});
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null)
			points.addAll(wayPoints);
		points.add(to.get(0));
		final AMapNaviPath path = new AMapNaviPath(points);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				naviPath = path;
				if (listener != null)
					listener.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/**
	 * Always empty in this stub; the real SDK lists the guidance steps of the calculated route.
	 */
	public List<AMapNaviGuide> getNaviGuideList() {
		return new ArrayList<AMapNaviGuide>();
	}
}
