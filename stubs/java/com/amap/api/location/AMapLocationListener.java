// Stand-in for the AMap location SDK: the listener that receives AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * A plain android LocationListener that additionally receives {@link AMapLocation} fixes from
 * {@link LocationManagerProxy}.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
