// Stand-in for the AMap 2D/3D map SDK: the map controller. Draws nothing; it records the markers
// added and the camera moves so a test can read them.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
	private float zoom = 10f;
	private LatLng target;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update == null) {
			return;
		}
		cameraUpdates.add(update);
		if (update.getZoom() != null) {
			zoom = update.getZoom();
		}
		if (update.getTarget() != null) {
			target = update.getTarget();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Markers added so far, oldest first. */
	public List<Marker> getAddedMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Camera updates applied so far, oldest first. */
	public List<CameraUpdate> getCameraUpdates() {
		return Collections.unmodifiableList(cameraUpdates);
	}

	/** Current zoom level after all camera moves. */
	public float getZoom() {
		return zoom;
	}

	/** Current camera centre after all camera moves, or null if never moved. */
	public LatLng getCameraTarget() {
		return target;
	}
}
