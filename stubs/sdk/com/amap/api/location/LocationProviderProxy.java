// Stand-in for the location SDK: provider names; network positioning is Android's network provider.
package com.amap.api.location;

import android.location.LocationManager;

public class LocationProviderProxy {
	public static final String AMapNetwork = LocationManager.NETWORK_PROVIDER;
}
