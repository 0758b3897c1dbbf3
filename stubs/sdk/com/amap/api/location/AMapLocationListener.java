// Stand-in for the location SDK: listener for fixes, which arrive as AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
