// Stand-in for the AMap 2D/3D map SDK: the description of a marker to add to the map.
package com.amap.api.maps.model;

/** Builder-style marker description; the stand-in only keeps the position. */
public class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
