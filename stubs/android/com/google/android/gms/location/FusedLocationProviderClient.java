// Stand-in for FusedLocationProviderClient of Google Play services (play-services-location). It
// hands on to the platform's LocationManager: the last known location is the newest of the
// enabled providers', and updates come from the provider the platform picks for low power (the
// network provider when enabled, else GPS), at the request's interval and smallest displacement.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /**
     * The platform listener of each registered callback.
     */
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        return new Task<>(newest);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override public void onProviderEnabled(String provider) {
            }

            @Override public void onProviderDisabled(String provider) {
            }
        };
        // The request's priority is not read: a high-accuracy request also gets the low-power
        // provider, where the library would use GPS.
        locationManager.requestLocationUpdates(request.interval, request.smallestDisplacement, criteria(), listener, looper);
        listeners.put(callback, listener);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Each fix is sent with the intent; LocationResult.extractResult reads it back.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        locationManager.requestLocationUpdates(request.interval, request.smallestDisplacement, criteria(), callbackIntent);
    }

    public void removeLocationUpdates(PendingIntent callbackIntent) {
        locationManager.removeUpdates(callbackIntent);
    }

    private static Criteria criteria() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
