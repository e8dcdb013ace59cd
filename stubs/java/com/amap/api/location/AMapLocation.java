// Stand-in for the AMap location SDK: a location fix carrying the resolved city.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix as delivered by {@link LocationManagerProxy}: an android Location (latitude, longitude,
 * extras with "citycode" and "desc") plus the city name.
 */
public class AMapLocation extends Location {

	private String city;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
