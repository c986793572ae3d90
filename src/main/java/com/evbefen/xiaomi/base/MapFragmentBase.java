/*
 * Hosts an AMap 2D map inside a fragment and keeps it in step with the fragment lifecycle, the
 * camera and the my-location layer. init finds the MapView, forwards onCreate to it and registers
 * a load listener, and the lifecycle overrides forward save, pause, resume and destroy. Camera
 * fits requested through updateCamera before the map has loaded are parked in cameraUpdate and
 * applied, capped at zoom 14, when onMapLoaded fires. Position fixes go through showLocation,
 * which stores them in myLocation and pushes them to the map only once locationSource has been
 * activated.
 */
package com.evbefen.xiaomi.base;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.ArrayList;

public class MapFragmentBase extends FragmentBase {
	
	/**
	 * Set in init from mapView.getMap(), so the listeners and methods below rely on init having
	 * run first.
	 */
	public AMap aMap;
	protected MapView mapView;
	/**
	 * Turns true only in onMapLoaded; updateCamera reads it to choose between moving the camera
	 * now and deferring the move.
	 */
	protected boolean mapLoaded = false;
	/**
	 * Pending camera fit saved by updateCamera while the map is not loaded yet; onMapLoaded
	 * applies it and onDestroy drops it.
	 */
	protected CameraUpdate cameraUpdate;
	/**
	 * Last fix handed to showLocation, kept even while no listener is attached so it can be
	 * replayed and included in camera bounds.
	 */
	protected Location myLocation;
	
	// 配置InfoWin
	protected AMap.InfoWindowAdapter infoWinAdapter = new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			View view = null;
			// With no activity attached the window view stays null and nothing is inflated.
			if (getActivity() != null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.map_info_window, null);

				TextView title = (TextView) view.findViewById(R.id.text_title);
				TextView info = (TextView) view.findViewById(R.id.text_info);

				// An empty title or snippet hides its TextView so the window only shows the text
				// that exists.
				if (TextUtils.isEmpty(marker.getTitle()))
					title.setVisibility(View.GONE);
				else
					title.setText(marker.getTitle());

				if (TextUtils.isEmpty(marker.getSnippet()))
					info.setVisibility(View.GONE);
				else
					info.setText(marker.getSnippet());
			}
			return view;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	// 点击已显示信息窗的Marker时隐藏信息窗并消费点击事件
	protected AMap.OnMarkerClickListener markerListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				return true;
			}
			// Returning false leaves the click unconsumed, so the map's own handling of a marker
			// click still runs.
			return false;
		}
	};
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		// init map view
		mapView = (MapView) rootView.findViewById(R.id.map_view);
		// The saved bundle lets the MapView restore what onSaveInstanceState stored for it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapLoadedListener(mapLoadedListener);
	}
	
	private AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			mapLoaded = true;
			// Applies the fit deferred by updateCamera, then clamps the zoom; for example, bounds
			// around two markers 200 m apart may fit at zoom 17, which is pulled back to 14.
			if (cameraUpdate != null) {
				aMap.moveCamera(cameraUpdate);
				float level = aMap.getCameraPosition().zoom;
				if (level > 14)
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			}
			
			// Replays the last fix now that the map is ready; showLocation does nothing visible
			// until locationSource has been activated.
			showLocation(myLocation);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// set map
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mapView is only assigned in init, hence the check before forwarding.
		if (mapView != null)
			mapView.onDestroy();
		
		cameraUpdate = null;
	}

	// 地图定位功能
	protected LocationSource locationSource = new LocationSource() {
	
		@Override
		public void deactivate() {
			// With mListener cleared, showLocation keeps storing fixes but stops pushing them to
			// the map.
			mListener = null;
		}
	
		@Override
		public void activate(OnLocationChangedListener listener) {
			// Called by the map after setMyLocationEnabled attaches this source; falls back to the
			// location held in coreData when no fix has been stored yet.
			mListener = listener;
			if (myLocation != null)
				showLocation(myLocation);
			else
				showLocation(coreData.getLocation());
		}
	};
	/**
	 * Map callback for new fixes, non-null only between activate and deactivate.
	 */
	public LocationSource.OnLocationChangedListener mListener;
	
	// 设置myLocationEnable
		public void setMyLocationEnabled() {
			// Uses aMap, so it must run after init; registering locationSource and enabling the
			// layer is what leads the map to call activate.
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(locationSource);
			aMap.setMyLocationEnabled(true);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
		}
		
		// 获取和显示当前位置Marker
		boolean firstLoc = true;
		public void showLocation(Location location) {
			try {
				// Stored before the listener check so a fix arriving early can be replayed later
				// by activate or onMapLoaded.
				myLocation = location;
				
				if (mListener != null && myLocation != null) {
					
					AMapLocation aLocation = new AMapLocation(myLocation);
					mListener.onLocationChanged(aLocation);
					
					LatLng curLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					
					// The first fix centers at zoom 14; later fixes keep the zoom the user chose.
					if (firstLoc) {
						firstLoc = false;
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 14));
					} else {
						float now = aMap.getCameraPosition().zoom;
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, now));
					}
					
				}
			} catch (Exception e) {
				// Any exception while pushing the fix or moving the camera is printed and
				// swallowed.
				e.printStackTrace();
			}
		}

		public void updateCamera(ArrayList<Marker> markers) {
			
			if (markers.size() == 0)
				return;

			// A single marker with no own position would give point-sized bounds, so the camera
			// simply centres on it at zoom 14.
			if (markers.size() == 1 && myLocation == null) {
				Marker marker = markers.get(0);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
				return;
			}

			LatLngBounds.Builder llbBuilder = LatLngBounds.builder();
			for (Marker m : markers) {
				llbBuilder.include(m.getPosition());
			}
			if (myLocation != null) {
				LatLng latLng = new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude());
				llbBuilder.include(latLng);
			}

			LatLngBounds bounds = llbBuilder.build();
			// The 100 dp padding is converted to pixels so the markers stay clear of the map
			// edges.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
					bounds,
					AppUtil.dp2px(getActivity(), 100));
			
			// When the map is not loaded the fit is stored instead; a later call replaces an
			// earlier pending one, so only the last survives.
			if (mapLoaded) {
				aMap.moveCamera(cu);
				float level = aMap.getCameraPosition().zoom;
				if (level > 14)
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			} else {
				cameraUpdate = cu;
			}
		}
}
