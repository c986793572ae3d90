/*
 * Stand-in for the AMap location SDK (a device service): the old LocationManagerProxy API over
 * the platform android.location.LocationManager. Fixes come from the platform providers
 * ("lbs" = the network provider, plus GPS after setGpsEnable(true); other names are platform
 * provider names), get their city from the platform Geocoder ("" when it does not answer; its
 * asynchronous call from API 33, a worker thread before), and reach the listener as AMapLocation
 * on the looper of the thread that asked for them. A negative minTime asks for one fix.
 * removeUpdates stops the updates and drops fixes not yet delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocationManagerProxy {
	/** Before API 33: one worker for the blocking city look-ups, so fixes keep their order. */
	private static final ExecutorService cityLookup = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "amap-location-city");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final LocationManager manager;
	private boolean gpsEnable;
	private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	public boolean isProviderEnabled(String provider) {
		for (String p : platformProviders(provider)) {
			if (manager.isProviderEnabled(p))
				return true;
		}
		return false;
	}

	/** The newest last-known fix of the provider(s), or null when there is none. */
	public AMapLocation getLastKnownLocation(String provider) {
		Location best = null;
		for (String p : platformProviders(provider)) {
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best == null ? null : new AMapLocation(best);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request r = requests.remove(listener);
		if (r != null)
			r.cancel();
	}

	public void destroy() {
		for (Request r : requests.values())
			r.cancel();
		requests.clear();
	}

	public void destory() {
		destroy();
	}

	private void request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		// A new request of the same listener replaces its earlier one.
		removeUpdates(listener);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		Request r = new Request(listener, new Handler(looper), minTime < 0);
		requests.put(listener, r);
		for (String p : platformProviders(provider)) {
			LocationListener pl = r.platformListener();
			manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, pl, looper);
		}
	}

	/** The platform providers that stand for the given name, limited to those the device has. */
	private List<String> platformProviders(String provider) {
		List<String> names = new ArrayList<String>();
		if (provider == null)
			return names;
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			names.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable)
				names.add(LocationManager.GPS_PROVIDER);
		} else {
			names.add(provider);
		}
		names.retainAll(manager.getAllProviders());
		return names;
	}

	/** Sets the city of the fix from the platform Geocoder (when it answers), then runs next. */
	private void lookUpCity(final AMapLocation location, final Runnable next) {
		if (!Geocoder.isPresent()) {
			next.run();
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			try {
				geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						location.setCity(cityOf(addresses));
						next.run();
					}

					@Override
					public void onError(String errorMessage) {
						next.run();
					}
				});
			} catch (Exception e) {
				next.run();
			}
			return;
		}
		cityLookup.execute(new Runnable() {
			@Override
			public void run() {
				try {
					location.setCity(cityOf(geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1)));
				} catch (Exception e) {
					// no city for this fix
				}
				next.run();
			}
		});
	}

	private static String cityOf(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty())
			return "";
		Address a = addresses.get(0);
		if (a.getLocality() != null)
			return a.getLocality();
		return a.getSubAdminArea() == null ? "" : a.getSubAdminArea();
	}

	/** One listener's request: its platform listeners, one per platform provider. */
	private class Request {
		final AMapLocationListener listener;
		final Handler handler;
		final boolean singleFix;
		final List<LocationListener> platformListeners = new ArrayList<LocationListener>();
		volatile boolean cancelled;
		boolean fixTaken;

		Request(AMapLocationListener listener, Handler handler, boolean singleFix) {
			this.listener = listener;
			this.handler = handler;
			this.singleFix = singleFix;
		}

		LocationListener platformListener() {
			LocationListener pl = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (cancelled || (singleFix && fixTaken))
						return;
					if (singleFix) {
						fixTaken = true;
						stopListening();
					}
					deliver(new AMapLocation(location));
				}

				@Override
				public void onProviderEnabled(String provider) {
					if (!cancelled)
						listener.onProviderEnabled(provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					if (!cancelled)
						listener.onProviderDisabled(provider);
				}
			};
			platformListeners.add(pl);
			return pl;
		}

		void deliver(final AMapLocation location) {
			lookUpCity(location, new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled)
								listener.onLocationChanged(location);
						}
					});
				}
			});
		}

		void stopListening() {
			for (LocationListener pl : platformListeners)
				manager.removeUpdates(pl);
			platformListeners.clear();
		}

		void cancel() {
			cancelled = true;
			stopListening();
		}
	}
}
