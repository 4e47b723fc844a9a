/*
 * Follows the device location through the fused location provider and publishes each fix through
 * locationFilter, whose isDifferent test uses LocationUtils.isBetterLocation. updateEnabled
 * records whether location is both wanted and permitted, while onStart and onStop record the
 * lifetime state; updates run only when both allow them. A non-null client marks updates as
 * started, and listening marks the callback as registered. Null is published whenever location is
 * turned off or the last fix cannot be fetched.
 */
package app.location;

import app.lifecycle.LiveData;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeState;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationTracker extends LifetimeModel {
	private LifetimeState state = LifetimeState.CREATED;
    /**
     * Null until updateEnabled first runs, which makes onStart leave updates alone; afterwards it
     * holds the last result of updateEnabled.
     */
    private Boolean locationPermissionGranted = null;

	
	/**
	 * Gives true only when fine location permission is granted and Play services report available,
	 * so a device without Play services is treated like a denied permission.
	 */
	public static boolean hasLocationPermission(Context ctx) {
		boolean granted = android.support.v4.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		// 0 means Google Play services are available
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == 0)
		    return granted;
        else {
            return false;
        }
	}

    public LocationRequest request = null;
    public FusedLocationProviderClient client = null;
    public boolean listening = false;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override public void onLocationResult(LocationResult newLocationResult) {
            // stopUpdates clears client, so results still arriving after a stop are dropped.
            if(client == null)
                return;

            dispatchLocation(newLocationResult.getLastLocation());
        }
    };

    public LiveData<Location> locationFilter = new LiveData<Location>() {
        @Override protected boolean isDifferent(Location oldValue, Location newValue) {
            // The request's interval and smallest displacement are the time and distance limits.
            // Before a request is set, any other location counts as different.
            if(request == null)
                return super.isDifferent(oldValue, newValue);
            return LocationUtils.isBetterLocation(oldValue, newValue, request.getInterval(), request.getSmallestDisplacement());
        }
    };

    private void dispatchLocation(Location location) {
        locationFilter.setValue(location);
    }

	/**
	 * Does nothing when already started. Continuous updates begin only if request was set
	 * beforehand; otherwise only the one-off last known location is fetched, and its result is
	 * dispatched when that task completes.
	 */
	private void startUpdates() {
		if(client != null)
			return;

        client = LocationServices.getFusedLocationProviderClient(getContext().getApplicationContext());
        if(request != null)
            requestUpdates();

        try {
            // deliver the last known location, or null if it can't be fetched
            client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override public void onSuccess(Location result) {
                    dispatchLocation(result);
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override public void onCanceled() {
                    dispatchLocation(null);
                }
            });
        } catch(SecurityException se) {
            // A SecurityException means the permission was withdrawn after the check, so null is
            // published in place of a fix.
            se.printStackTrace();
            dispatchLocation(null);
        }
	}

	private void stopUpdates() {
		if(client == null)
			return;

        removeUpdates();
		// Clearing client lets a later startUpdates create a fresh client, and it makes the
		// callback ignore late results.
		client = null;
	}

    /**
     * Returns true only when enabling was requested and permission is present. Example:
     * enableRequested true but permission missing gives false, stops any running updates and
     * publishes null. Before onStart the result is only stored for onStart to act on.
     */
    public boolean updateEnabled(Context ctx, boolean enableRequested) {
        locationPermissionGranted = enableRequested && hasLocationPermission(ctx);

        if(LifetimeState.isAtLeast(state, LifetimeState.STARTED)) {
            if(locationPermissionGranted) {

                if(client == null)
                    startUpdates();
            
            } else if(!locationPermissionGranted) {

                if(client != null)
                    stopUpdates();

                dispatchLocation(null);
            }
        }

        return locationPermissionGranted;
    }

	@Override
	public void onStart() {
		// State is set first so that updateEnabled calls from here on start or stop updates
		// directly.
		state = LifetimeState.STARTED;

		if(locationPermissionGranted == null)
			return;

		if(locationPermissionGranted)
            startUpdates();
        else
            dispatchLocation(null);
	}

	@Override
	public void onStop() {
		// With state back at CREATED, updateEnabled only records its result until the next
		// onStart.
		state = LifetimeState.CREATED;
		stopUpdates();
	}

    // registers the location callback for updates delivered on the main looper
    public void requestUpdates() {
        // Needs client to be non-null and request to be set; startUpdates calls this only after
        // creating the client. A second call while registered does nothing.
        if(listening)
            return;

        try {
            listening = true;
            client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch(SecurityException se) {
            se.printStackTrace();
            // Reset so that a later call can try registering again.
            listening = false;
        }
    }

    public void removeUpdates() {
        if (!listening)
            return;
        // The same callback that requestUpdates registered.
        client.removeLocationUpdates(locationCallback);
        listening = false;
    }
}
