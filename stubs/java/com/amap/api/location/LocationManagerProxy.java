// Stand-in for the AMap location SDK: a fake location device. After a request it delivers one fix,
// built from system properties, to the listener on the main looper (like a real device callback).
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fake location manager. Each request (requestLocationUpdates / requestLocationData) posts one
 * fix to the main looper. The fix is read when it is delivered from the system properties:
 * <ul>
 * <li>{@code aeon.location.city} city name, e.g. "北京市". When unset, positioning fails and the
 * listener gets {@code onLocationChanged((AMapLocation) null)}, which callers treat as "no fix".</li>
 * <li>{@code aeon.location.citycode} city code, put in the fix's extras under "citycode".</li>
 * <li>{@code aeon.location.desc} address text, put in the extras under "desc".</li>
 * <li>{@code aeon.location.lat}, {@code aeon.location.lng} coordinates (default 0).</li>
 * </ul>
 * removeUpdates / destroy cancel a fix that has not been delivered yet.
 */
public class LocationManagerProxy {

	public static final String PROP_CITY = "aeon.location.city";
	public static final String PROP_CITYCODE = "aeon.location.citycode";
	public static final String PROP_DESC = "aeon.location.desc";
	public static final String PROP_LAT = "aeon.location.lat";
	public static final String PROP_LNG = "aeon.location.lng";

	private static int requestCount;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Delivery> pending = new ArrayList<Delivery>();
	private boolean destroyed;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Number of location requests made since start (or the last {@link #resetRequestCount()}). */
	public static int getRequestCount() {
		return requestCount;
	}

	public static void resetRequestCount() {
		requestCount = 0;
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Delivers one fix and ignores minTime and minDistance. The AMap SDK instead keeps sending
	 * fixes at that interval until removeUpdates.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (int i = pending.size() - 1; i >= 0; i--) {
			Delivery d = pending.get(i);
			if (d.listener == listener) {
				handler.removeCallbacks(d);
				pending.remove(i);
			}
		}
	}

	public void destroy() {
		destroyed = true;
		for (Delivery d : pending) {
			handler.removeCallbacks(d);
		}
		pending.clear();
	}

	private void request(String provider, AMapLocationListener listener) {
		if (destroyed || listener == null) {
			return;
		}
		requestCount++;
		Delivery d = new Delivery(provider, listener);
		pending.add(d);
		handler.post(d);
	}

	private static AMapLocation readFix(String provider) {
		String city = System.getProperty(PROP_CITY);
		if (city == null) {
			return null;
		}
		AMapLocation location = new AMapLocation(provider == null ? LocationProviderProxy.AMapNetwork : provider);
		location.setCity(city);
		location.setLatitude(parse(System.getProperty(PROP_LAT)));
		location.setLongitude(parse(System.getProperty(PROP_LNG)));
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("citycode", System.getProperty(PROP_CITYCODE, ""));
		extras.putString("desc", System.getProperty(PROP_DESC, ""));
		location.setExtras(extras);
		return location;
	}

	private static double parse(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private class Delivery implements Runnable {
		final String provider;
		final AMapLocationListener listener;

		Delivery(String provider, AMapLocationListener listener) {
			this.provider = provider;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (!pending.remove(this) || destroyed) {
				return;
			}
			listener.onLocationChanged(readFix(provider));
		}
	}
}
