// Stand-in for the AMap 2D/3D map SDK: makes CameraUpdate values.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom, null);
	}

	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng);
	}
}
