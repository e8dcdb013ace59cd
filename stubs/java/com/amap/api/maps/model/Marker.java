// Stand-in for the AMap 2D/3D map SDK: a marker placed on the map.
package com.amap.api.maps.model;

/** A marker added through AMap.addMarker. */
public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public MarkerOptions getOptions() {
		return options;
	}
}
