// Stand-in for the AMap 2D/3D map SDK: the map widget. A plain FrameLayout with a flat background
// that can be put in a layout; it hands out one recording AMap and tracks its lifecycle state.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap();
	private boolean created;
	private boolean resumed;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		}
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Only sets a flag; AMap's own onCreate creates the map here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		created = true;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		resumed = false;
		destroyed = true;
	}

	public boolean isCreated() {
		return created;
	}

	public boolean isResumed() {
		return resumed;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
