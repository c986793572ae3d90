/*
 * Part of the stand-in for the AMap search SDK (AMap's servers), not an AMap class: asks the
 * platform android.location.Geocoder and hands its answer to GeocodeSearch and PoiSearch on the
 * main looper. From API 33 it uses the platform's asynchronous calls; before that it makes the
 * blocking call on a worker thread. A missing geocoder or a failed call answers "failed".
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class PlatformGeocoder {
	/** Called on the main looper with the addresses found, or with failed = true. */
	public interface Answer {
		void onAnswer(List<Address> addresses, boolean failed);
	}

	private PlatformGeocoder() {
	}

	public static void fromLocation(Context context, final double latitude, final double longitude,
			final int maxResults, final Answer answer) {
		if (!Geocoder.isPresent()) {
			post(answer, null, true);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			try {
				geocoder.getFromLocation(latitude, longitude, maxResults, listener(answer));
			} catch (Exception e) {
				post(answer, null, true);
			}
			return;
		}
		runOffMain(new Runnable() {
			@Override
			public void run() {
				try {
					post(answer, geocoder.getFromLocation(latitude, longitude, maxResults), false);
				} catch (Exception e) {
					post(answer, null, true);
				}
			}
		});
	}

	public static void fromLocationName(Context context, final String name, final int maxResults,
			final Answer answer) {
		if (!Geocoder.isPresent()) {
			post(answer, null, true);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			try {
				geocoder.getFromLocationName(name, maxResults, listener(answer));
			} catch (Exception e) {
				post(answer, null, true);
			}
			return;
		}
		runOffMain(new Runnable() {
			@Override
			public void run() {
				try {
					post(answer, geocoder.getFromLocationName(name, maxResults), false);
				} catch (Exception e) {
					post(answer, null, true);
				}
			}
		});
	}

	private static Geocoder.GeocodeListener listener(final Answer answer) {
		return new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				post(answer, addresses, false);
			}

			@Override
			public void onError(String errorMessage) {
				post(answer, null, true);
			}
		};
	}

	private static void post(final Answer answer, final List<Address> addresses, final boolean failed) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer.onAnswer(addresses, failed);
			}
		});
	}

	private static void runOffMain(Runnable r) {
		Thread t = new Thread(r, "amap-geocode");
		t.setDaemon(true);
		t.start();
	}
}
