/*
 * Stand-in for the AMap search SDK (AMap's servers): geocoding and reverse geocoding through the
 * platform android.location.Geocoder (see PlatformGeocoder). The answer goes to the listener set
 * at that time, on the main looper: rCode 0 with the result, or NOT_FOUND (the geocoder found
 * nothing) or NO_GEOCODER (no platform geocoder, or it failed) with a null result.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	private static final int NOT_FOUND = 1;
	private static final int NO_GEOCODER = 2;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		PlatformGeocoder.fromLocation(context, query.point.getLatitude(), query.point.getLongitude(), 1,
				new PlatformGeocoder.Answer() {
					@Override
					public void onAnswer(List<Address> addresses, boolean failed) {
						OnGeocodeSearchListener l = listener;
						if (l == null)
							return;
						if (failed)
							l.onRegeocodeSearched(null, NO_GEOCODER);
						else if (addresses == null || addresses.isEmpty())
							l.onRegeocodeSearched(null, NOT_FOUND);
						else
							l.onRegeocodeSearched(new RegeocodeResult(toRegeocodeAddress(addresses.get(0))), 0);
					}
				});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		PlatformGeocoder.fromLocationName(context, nameInCity(query.locationName, query.city), 10,
				new PlatformGeocoder.Answer() {
					@Override
					public void onAnswer(List<Address> addresses, boolean failed) {
						OnGeocodeSearchListener l = listener;
						if (l == null)
							return;
						List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
						if (addresses != null) {
							for (Address a : addresses) {
								if (a.hasLatitude() && a.hasLongitude())
									found.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
							}
						}
						if (failed)
							l.onGeocodeSearched(null, NO_GEOCODER);
						else if (found.isEmpty())
							l.onGeocodeSearched(null, NOT_FOUND);
						else
							l.onGeocodeSearched(new GeocodeResult(found), 0);
					}
				});
	}

	/** The name to search: the address, preceded by the city unless it already names it. */
	private static String nameInCity(String name, String city) {
		// The city only narrows the search by being written in front of the name for the platform
		// geocoder, unlike AMap, where the query's city limits the search on its servers.
		if (city == null || city.length() == 0 || name.contains(city))
			return name;
		return city + " " + name;
	}

	private static RegeocodeAddress toRegeocodeAddress(Address a) {
		String province = text(a.getAdminArea());
		String city = text(a.getLocality());
		String district = a.getSubLocality() != null ? a.getSubLocality() : text(a.getSubAdminArea());
		StringBuilder format = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (a.getAddressLine(i) == null)
				continue;
			if (format.length() > 0)
				format.append(' ');
			format.append(a.getAddressLine(i));
		}
		if (format.length() == 0)
			format.append(province).append(city).append(district)
					.append(text(a.getThoroughfare())).append(text(a.getFeatureName()));
		// The ad code is always "" in this stub, unlike AMap, whose reverse geocode returns the
		// district's administrative code.
		return new RegeocodeAddress(format.toString(), province, city, district, "");
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
