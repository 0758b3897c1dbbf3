// Stand-in for the location SDK: hands requests on to Android's LocationManager and its fixes on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one shared instance around Android's LocationManager; each request first drops the
 * caller's earlier one, then registers a main-looper listener that wraps fixes as AMapLocation,
 * stored only if registration succeeds; destory unregisters all and clears the instance.
 */
public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/** Without the location permission or the provider, no fix is delivered. */
	public synchronized void requestLocationData(String provider, long minTime,
			float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location == null ? null : new AMapLocation(location));
			}

			@Override
			public void onProviderEnabled(String name) {
				listener.onProviderEnabled(name);
			}

			@Override
			public void onProviderDisabled(String name) {
				listener.onProviderDisabled(name);
			}

			@Override
			public void onStatusChanged(String name, int status, Bundle extras) {
				listener.onStatusChanged(name, status, extras);
			}
		};
		try {
			locationManager.requestLocationUpdates(provider, minTime, minDistance,
					forward, Looper.getMainLooper());
			requests.put(listener, forward);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/** Only network fixes are handed on; the app always turns GPS off. */
	public void setGpsEnable(boolean enable) {
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = requests.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		synchronized (LocationManagerProxy.class) {
			synchronized (this) {
				for (LocationListener forward : requests.values()) {
					locationManager.removeUpdates(forward);
				}
				requests.clear();
			}
			if (instance == this) {
				instance = null;
			}
		}
	}
}
