/*
 * Receives AMap network location updates and passes each non-null fix to one single listener and
 * to a list of added listeners. It keeps the latest fix for later reads. activate starts updates
 * and deactivate stops them. Both check the locationManager field, so calling activate twice
 * requests updates only once.
 */
package com.gardetra.decode;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.gardetra.app.GardetraContextKeeper;

import java.util.ArrayList;

public class MyLocationManager implements AMapLocationListener {

    public interface OnLocationSucessListener {
        void onLocationChanged(AMapLocation aMapLocation);
    }
    private static MyLocationManager mylocationManager;
    OnLocationSucessListener listener;
    private MyLocationManager() {};
    private ArrayList<OnLocationSucessListener> mOnLocationSucessListeners = new ArrayList<OnLocationSucessListener>();

    public static MyLocationManager getInstance() {
        if (mylocationManager == null) {
            mylocationManager = new MyLocationManager();
        }
        return mylocationManager;
    }

    private LocationManagerProxy locationManager;

    public void activate() {
        if (this.locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(GardetraContextKeeper.getInstance());
            // Requests network-based fixes with a 30000 ms interval and a 10 m minimum distance,
            // delivered to this object. GPS is turned off afterwards.
            locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 30000, 10, this);
            locationManager.setGpsEnable(false);
        }
    }

    public void deactivate() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        // Cleared so that a later activate creates a new proxy and requests updates again.
        locationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    AMapLocation old_location;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
            // A copy is iterated, so a listener may add or remove listeners inside this callback;
            // the change applies from the next fix.
            for (OnLocationSucessListener onLocationSucessListener : new ArrayList<OnLocationSucessListener>(mOnLocationSucessListeners)) {
                onLocationSucessListener.onLocationChanged(aMapLocation);
            }
        }
        // Stored even when null, so getAMapLocation can return null after a null fix as well as
        // before the first one.
        old_location = aMapLocation;
    }

    public AMapLocation getAMapLocation() {
        return old_location;
    }

    public void setOnLocationSucessListener(OnLocationSucessListener listener) {
        this.listener = listener;
    }
    /**
     * Adding the same listener twice makes it run twice per fix, and remove takes out only one
     * occurrence.
     */
    public void addOnLocationSucessListener(OnLocationSucessListener listener) {
        mOnLocationSucessListeners.add(listener);
    }
    public void removeOnLocationSucessListener(OnLocationSucessListener listener) {
        mOnLocationSucessListeners.remove(listener);
    }
}
