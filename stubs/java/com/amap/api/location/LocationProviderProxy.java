// Stand-in for the AMap location SDK: the provider names handed to LocationManagerProxy.
package com.amap.api.location;

/**
 * Provider names for {@link LocationManagerProxy#requestLocationUpdates}. The stand-in treats
 * every provider the same way.
 */
public class LocationProviderProxy {

	/** Network (base station / wifi) positioning. */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
