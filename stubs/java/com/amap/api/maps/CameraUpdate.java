// Stand-in for the AMap 2D/3D map SDK: a camera change made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** One camera change: a new zoom level and/or a new centre. A null part leaves that part as is. */
public final class CameraUpdate {

	private final Float zoom;
	private final LatLng target;

	CameraUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	/** The zoom level this update sets, or null. */
	public Float getZoom() {
		return zoom;
	}

	/** The centre this update sets, or null. */
	public LatLng getTarget() {
		return target;
	}
}
