// Stand-in for the location SDK: a fix from Android's LocationManager; there is no address lookup.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocation(Location location) {
		super(location);
	}

	/** No address lookup in the stand-in, so the address is empty. */
	public String getAddress() {
		return "";
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
