/*
 * Stand-in for the AMap search SDK (AMap's servers): a place search by keyword within a city,
 * through the platform android.location.Geocoder (getFromLocationName, see PlatformGeocoder). The
 * page the query asks for goes to the listener set at that time, on the main looper: rCode 0 with
 * the places, or NOT_FOUND (the geocoder found nothing) or NO_GEOCODER (no platform geocoder, or
 * it failed) with a null result.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlatformGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final int NOT_FOUND = 1;
	private static final int NO_GEOCODER = 2;

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum;

		/**
		 * The category argument ctgr is ignored in this stub, so results are not narrowed by place
		 * type, unlike AMap's query, which filters on it.
		 */
		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** The app's listeners implement one or the other item callback, so both have a body. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		default void onPoiItemSearched(PoiItem item, int rCode) {
		}

		default void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		}
	}

	private final Context context;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context.getApplicationContext();
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final int from = q.pageNum * q.pageSize;
		PlatformGeocoder.fromLocationName(context, nameInCity(q.keyword, q.city), from + q.pageSize,
				new PlatformGeocoder.Answer() {
					@Override
					public void onAnswer(List<Address> addresses, boolean failed) {
						OnPoiSearchListener l = listener;
						if (l == null)
							return;
						ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
						if (addresses != null) {
							for (int i = from; i < addresses.size(); i++) {
								Address a = addresses.get(i);
								if (a.hasLatitude() && a.hasLongitude())
									pois.add(toPoiItem(a, q.keyword));
							}
						}
						if (failed)
							l.onPoiSearched(null, NO_GEOCODER);
						else if (pois.isEmpty())
							l.onPoiSearched(null, NOT_FOUND);
						else
							l.onPoiSearched(new PoiResult(q, pois), 0);
					}
				});
	}

	/** The name to search: the keyword, preceded by the city unless it already names it. */
	private static String nameInCity(String name, String city) {
		if (city == null || city.length() == 0 || name.contains(city))
			return name;
		return city + " " + name;
	}

	private static PoiItem toPoiItem(Address a, String keyword) {
		String line = text(a.getAddressLine(0));
		String title = a.getFeatureName() != null ? a.getFeatureName() : (line.length() > 0 ? line : keyword);
		String district = a.getSubLocality() != null ? a.getSubLocality() : text(a.getSubAdminArea());
		return new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title, line,
				text(a.getAdminArea()), text(a.getLocality()), district, "");
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
